/*
 * Boots the app the way the launcher would, under Robolectric, and prints what came up. The output
 * covers the Application class built from the manifest, the launcher page, and whether that page
 * is registered with EventBus. It also prints the Weex module and component names and the devId
 * custom option. The launcher page is found from the package's launch intent, so it follows
 * whatever the manifest marks as the launcher.
 */
package com.dratalia.ebike;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (Robolectric): App from the manifest, then the launcher page.
 * Not a test; run it with mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent's component names the class, which is loaded by name and narrowed to
		// Activity; asSubclass throws ClassCastException if it is not one.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the page through create, start and resume, with the launch intent as its
		// intent, before the prints read its state.
		Activity page = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("launched: " + page.getClass().getName() + ", pushed on ActivityStack (registered with EventBus): " + EventBus.getDefault().isRegistered(page));
		System.out.println("modules: " + WXSDKEngine.getModules().keySet());
		System.out.println("components: " + WXSDKEngine.getComponents().keySet());
		System.out.println("devId: " + WXEnvironment.getCustomOptions().get("devId"));
	}
}
