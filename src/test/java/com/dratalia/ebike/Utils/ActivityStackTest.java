/*
 * Tests ActivityStack, the singleton that tracks WXPageActivity pages by url and registers them
 * with EventBus. Each page is opened through Robolectric with its url in the urlToOpen extra. The
 * tests observe the stack through hasActivity, each page's isFinishing, EventBus registration, and
 * the IntentEvents that popTo posts. This class receives those events by registering itself before
 * each test and unregistering after it. The order in which pages are opened matters, because popTo
 * finishes the pages opened after its target.
 */
package com.dratalia.ebike.Utils;

import android.app.Activity;
import android.content.Intent;

import com.dratalia.ebike.weex.Utils.IntentEvent;
import com.dratalia.ebike.weex.WXPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
	/**
	 * This is the same instance the pages use, so opening a page during setup makes its url
	 * findable here.
	 */
	private final ActivityStack stack = ActivityStack.getInstance();
	/**
	 * Holds the intents of the IntentEvents delivered while this test is registered, in the order
	 * they arrive.
	 */
	private final List<Intent> posted = new ArrayList<>();

	@Subscribe
	public void onIntentEvent(IntentEvent event) {
		posted.add(event.getIntent());
	}

	@Before
	public void freshStack() throws Exception {
		// The stack is a process-wide singleton: each test starts from an empty one.
		Field current = ActivityStack.class.getDeclaredField("currentActivity");
		// Both fields are private, so reflection needs setAccessible to write them; renaming
		// either field makes every test fail here with NoSuchFieldException.
		current.setAccessible(true);
		current.set(stack, null);
		Field pages = ActivityStack.class.getDeclaredField("activityStack");
		pages.setAccessible(true);
		((Stack<?>) pages.get(stack)).clear();
		EventBus.getDefault().register(this);
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/** Opens a page for url; a page that is not the task root says so through its shadow. */
	private WXPageActivity page(String url, boolean taskRoot) {
		Intent intent = new Intent().putExtra("urlToOpen", url);
		// A null url passes no intent of the test's own, so the root page built this way carries
		// no urlToOpen extra.
		ActivityController<WXPageActivity> controller = Robolectric.buildActivity(WXPageActivity.class, url == null ? null : intent);
		// isTaskRoot is set on the shadow before setup runs the page's lifecycle, so the value is
		// already in place whenever the page reads it.
		shadowOf((Activity) controller.get()).setIsTaskRoot(taskRoot);
		return controller.setup().get();
	}

	@Test
	public void pushFindsPagesAndRegistersOnce() {
		// The root page is opened with no url, and two pages are stacked above it.
		page(null, true);
		WXPageActivity a = page("a.js", false);
		page("b.js", false);
		assertTrue(stack.hasActivity("a.js"));
		assertTrue(stack.hasActivity("b.js"));
		assertFalse(stack.hasActivity("c.js"));
		assertTrue(EventBus.getDefault().isRegistered(a));
		// Pushing a page already on the stack under a new url makes that url findable as well.
		stack.push("a2.js", a);
		assertTrue(stack.hasActivity("a2.js"));
	}

	@Test
	public void popToFinishesPagesAboveAndPostsTheIntent() {
		page(null, true);
		WXPageActivity a = page("a.js", false);
		WXPageActivity b = page("b.js", false);
		WXPageActivity c = page("c.js", false);
		Intent intent = new Intent().putExtra("from", "c.js");
		// Every page above a.js is finished and taken off EventBus, a.js stays, and the intent is
		// posted exactly once, as the same object.
		stack.popTo("a.js", intent);
		assertTrue(c.isFinishing() && b.isFinishing());
		assertFalse(a.isFinishing());
		assertFalse(stack.hasActivity("b.js"));
		assertFalse(EventBus.getDefault().isRegistered(b) || EventBus.getDefault().isRegistered(c));
		assertEquals(1, posted.size());
		assertSame(intent, posted.get(0));

		// popTo with an empty url leaves the count at one, so no IntentEvent goes out for it.
		stack.popTo("", intent);
		assertEquals(1, posted.size());
	}

	@Test
	public void popToPastTheRootOpensTheUrlFromTheRoot() {
		WXPageActivity home = page("home.js", true);
		WXPageActivity a = page("a.js", false);
		// x.js is not on the stack, so popping runs down to the task root. With a null intent, the
		// posted intent carries x.js as urlToOpen, and the root starts a new WXPageActivity for
		// it.
		stack.popTo("x.js", null);
		assertTrue(a.isFinishing());
		assertFalse(home.isFinishing());
		assertEquals("x.js", posted.get(0).getStringExtra("urlToOpen"));
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(WXPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("x.js", opened.getStringExtra("urlToOpen"));

		// An intent that already carries urlToOpen is not posted.
		stack.popTo("y.js", new Intent().putExtra("urlToOpen", "y.js"));
		assertEquals(1, posted.size());
	}

	@Test
	public void popToStopsAtTheFirstCurrentActivity() {
		WXPageActivity first = page("a.js", false);
		WXPageActivity second = page("b.js", false);
		// Here no page is the task root. After second is marked current, popTo finishes third and
		// second but leaves first, and still posts x.js.
		stack.setCurrentActivity(second);
		WXPageActivity third = page("c.js", false);
		stack.popTo("x.js", null);
		assertTrue(third.isFinishing() && second.isFinishing());
		assertFalse(first.isFinishing());
		assertEquals("x.js", posted.get(0).getStringExtra("urlToOpen"));
	}

	@Test
	public void removeUnregistersAndDropsThePage() {
		WXPageActivity a = page("a.js", false);
		// remove takes both the url and the page; afterwards the url is not found and the page is
		// off EventBus.
		stack.remove("a.js", a);
		assertFalse(stack.hasActivity("a.js"));
		assertFalse(EventBus.getDefault().isRegistered(a));
	}

	@Test
	public void finishAllFinishesEveryPageAndExits() {
		WXPageActivity a = page("a.js", false);
		WXPageActivity b = page("b.js", false);
		// finishAll ends in System.exit, and this manager turns the exit into a SecurityException
		// carrying the status, so the test run survives. Its empty checkPermission lets every
		// other check pass, including the reset to null below.
		SecurityManager trap = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(trap);
		try {
			stack.finishAll();
			fail("finishAll must exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is reset in finally, so a failed assertion cannot leave later tests with
			// exit blocked.
			System.setSecurityManager(null);
		}
		// These checks run after the exit was caught, so the pages were finished and dropped
		// before finishAll called exit.
		assertTrue(a.isFinishing() && b.isFinishing());
		assertFalse(stack.hasActivity("a.js"));
	}
}
