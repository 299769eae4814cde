/*
 * Keeps a stack of Weex pages as pairs of page url and weakly held activity. It also subscribes
 * each pushed activity to the default EventBus. popTo unwinds the stack down to a url: activities
 * above the target are finished and unsubscribed, and the request is delivered as an IntentEvent.
 * If the task root or the first recorded activity is reached first, an event carrying urlToOpen is
 * posted instead. remove and finishAll take entries out, and finishAll also ends the process.
 */
package com.dratalia.ebike.Utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.dratalia.ebike.weex.Utils.IntentEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

public final class ActivityStack {
	//使用弱引用以免activity 内存泄漏
	//这里的string 是每一个weex page的url
	private Stack<Pair<String, WeakReference<Activity>>> activityStack = new Stack<>();
	/**
	 * Set once by setCurrentActivity and never replaced afterwards. popTo stops unwinding when it
	 * reaches this activity.
	 */
	private Activity currentActivity;

	//使用静态内部类单例模式  线程安全
	private static class InstanceHolder {
		/**
		 * The holder class is loaded on the first getInstance call, so the single instance is
		 * built lazily without explicit locking.
		 */
		private static final ActivityStack INSTANCE = new ActivityStack();
	}

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Only the first call made while the field is null takes effect. Later calls keep the earlier
	 * activity, and passing null leaves it unset.
	 */
	public void setCurrentActivity(Activity activity) {
		if (currentActivity == null) {
			currentActivity = activity;
		}
	}

	/**
	 * The same url can be pushed more than once. EventBus registration is skipped for an activity
	 * that is already subscribed.
	 */
	public void push(String url, Activity activity) {
		Pair<String, WeakReference<Activity>> pair = Pair.create(url, new WeakReference<>(activity));
		activityStack.push(pair);
		//注册eventbus
		if (!EventBus.getDefault().isRegistered(activity)) {
			EventBus.getDefault().register(activity);
		}
	}
	//弹出栈到一个有指定url的位置；遇到根activity时通过事件打开指定的url
	public void popTo(String url, Intent intent) {
		// A null or empty url does nothing, and no event is posted.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		int totalCount = activityStack.size();
		int index = 0;
		boolean needFinish = false;
		LinkedList<Activity> list = new LinkedList<>();
		// The counter caps the loop at the starting stack size. An entry whose url is null is
		// popped by neither branch, so the cap is what ends the loop.
		while (!activityStack.isEmpty() && index++ < totalCount) {
			Pair<String, WeakReference<Activity>> pair = activityStack.peek();
			if (pair.first != null && !pair.first.equals(url)) {
				// An entry whose activity has been collected is popped without anything to finish.
				if (pair.second != null && pair.second.get() != null) {
					Activity activity = pair.second.get();
					//判断activity 是否是root
					//如果是可能会有问题
					if (activity.isTaskRoot() || activity == currentActivity) {
						needFinish = true;
						break;
					}
					list.add(activity);
				}
				activityStack.pop();
			}else if (pair.first != null && pair.first.equals(url)) {
				//activity已经存在于activity stack中
				EventBus.getDefault().post(new IntentEvent(intent));
				break;
			}
		}
		//遍历结束后finish需要finish 的Activity；已出栈的remove找不到它们，在此注销eventbus
		for (Activity activity : list) {
			EventBus.getDefault().unregister(activity);
			activity.finish();
		}
		list.clear();
		if (!needFinish) {
			return;
		}
		// Only reached when a root or current activity blocked the unwinding. The url is handed on
		// as urlToOpen.
		if (intent == null) {
			intent = new Intent();
		}
		// An intent that already carries urlToOpen is left untouched, and no event is posted.
		if (intent.hasExtra("urlToOpen")) {
			return;
		}
		intent.putExtra("urlToOpen", url);
		EventBus.getDefault().post(new IntentEvent(intent));
	}


	/**
	 * Does a linear scan from the bottom of the stack. A null url never matches.
	 */
	public boolean hasActivity(String url) {
		if (activityStack == null || activityStack.isEmpty()) {
			return false;
		}

		for (Pair<String, WeakReference<Activity>> state : activityStack) {
			if (state.first != null && state.first.equals(url)) {
				return true;
			}
		}
		return false;
	}

	public void finishAll() {
		while (!activityStack.isEmpty()) {
			Pair<String, WeakReference<Activity>> pair = activityStack.pop();
			if (pair.second != null && pair.second.get() != null) {
				// Activities whose references have been cleared are skipped; every entry is popped
				// either way.
				pair.second.get().finish();
			}
		}
		// Ends the process once every entry has been asked to finish.
		System.exit(0);
	}
	
	/**
	 * Removes every entry whose activity equals the given one and unsubscribes it from EventBus.
	 * Entries whose reference has been cleared stay on the stack.
	 */
	public void remove(String url, Activity activity) {
		Iterator<Pair<String, WeakReference<Activity>>> itr = activityStack.iterator();
		while (itr.hasNext()) {
			Pair<String, WeakReference<Activity>> state = itr.next();
			if (state.second != null && state.second.get() != null && state.second.get().equals(activity)) {
				EventBus.getDefault().unregister(activity);
				itr.remove();
			}
		}
	}
}
