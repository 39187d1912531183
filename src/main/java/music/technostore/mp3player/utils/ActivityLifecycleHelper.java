/*
 * Tracks whether any activity of the app is resumed and tells registered listeners when the app
 * moves between foreground and background. It also tracks a separate player state that callers
 * drive directly through onPlayerResumed and onPlayerPaused. A resume cancels any pending
 * background check and notifies only if the app was in background. A pause schedules a check 500
 * ms later, which declares background only if no activity resumed in the meantime, so moving
 * between two activities causes no notification. register must be called with the Application
 * before activity events reach this class.
 */
package music.technostore.mp3player.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ActivityLifecycleHelper {
	/**
	 * Null is ignored by addListener; duplicates are kept, and each copy is notified, in insertion
	 * order.
	 */
	private List<LifecycleListener> listeners = new LinkedList<>();

	/**
	 * Handler's no-argument constructor binds to the looper of the thread that first calls
	 * getInstance, so the delayed background check runs on that thread.
	 */
	private final MainHandler handler = new MainHandler();
	/**
	 * At most one check is pending: each pause replaces it and each resume cancels it.
	 */
	private Runnable backgroundCheckTask;
	/**
	 * Starts false, so the first activity resume counts as entering foreground and notifies
	 * listeners.
	 */
	private boolean appInForeground = false;
	private boolean activityPaused = true;

	private Runnable playerBackgroundCheckTask;
	private boolean playerInForeground = false;
	private boolean playerPaused = true;
	/**
	 * A weak reference, so getCurrentActivity yields null once the last resumed activity has been
	 * collected.
	 */
	private WeakReference<Activity> currentActivity;

	public static ActivityLifecycleHelper getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void register(Application application) {
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public Activity getCurrentActivity() {
		if (currentActivity == null) {
			return null;
		}
		return currentActivity.get();
	}

	/**
	 * Stays false for the 500 ms after a pause and turns true only when the delayed check runs.
	 */
	public boolean isInBackground() {
		return !appInForeground;
	}

	Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			handleResumed();
			currentActivity = new WeakReference<Activity>(activity);
		}

		// Example: activity A pauses at 0 ms and B resumes at 100 ms; the pending check is removed
		// and appInForeground is already true, so nothing is notified.
		private void handleResumed() {
			if (backgroundCheckTask != null) {
				handler.removeCallbacks(backgroundCheckTask);
				backgroundCheckTask = null;
			}

			activityPaused = false;
			boolean wasInBackground = !appInForeground;
			appInForeground = true;
			if (wasInBackground) {
				Log.d("ActivityLifecycleHelper", "Enter foreground");
				notifyAppForeground();
			} else {
				Log.d("ActivityLifecycleHelper", "Still foreground(Resume)");
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			handlePaused();
		}

		private void handlePaused() {
			activityPaused = true;
			if (backgroundCheckTask != null) {
				handler.removeCallbacks(backgroundCheckTask);
				backgroundCheckTask = null;
			}

			handler.postDelayed(backgroundCheckTask = () -> {
				// Both flags are read when the task runs, not when it is posted, so a resume
				// inside the 500 ms keeps the app in foreground.
				if (appInForeground && activityPaused) {
					appInForeground = false;
					Log.d("ActivityLifecycleHelper", "Enter background");
					notifyAppBackground();
				} else {
					Log.d("ActivityLifecycleHelper", "still foreground(Pause)");
				}
			}, 500);
		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};

	/**
	 * Listeners hear onPlayerForeground only on a change from background, so repeated resumes
	 * notify once.
	 */
	public void onPlayerResumed() {
		if (playerBackgroundCheckTask != null) {
			handler.removeCallbacks(playerBackgroundCheckTask);
			playerBackgroundCheckTask = null;
		}

		playerPaused = false;
		boolean wasInBackground = !playerInForeground;
		playerInForeground = true;
		if (wasInBackground) {
			Log.d("ActivityLifecycleHelper", "Player Enter foreground");
			notifyPlayerForeground();
		} else {
			Log.d("ActivityLifecycleHelper", "Player Still foreground(Resume)");
		}
	}

	/**
	 * Unlike an activity pause, this takes effect at once with no delay; a second pause in a row
	 * only logs.
	 */
	public void onPlayerPaused() {
		playerPaused = true;
		if (playerInForeground && playerPaused) {
			playerInForeground = false;
			Log.d("ActivityLifecycleHelper", "Player Enter background");
			notifyPlayerBackground();
		} else {
			Log.d("ActivityLifecycleHelper", "Player still foreground(Pause)");
		}
	}

	private void notifyPlayerBackground() {
		for (LifecycleListener listener : listeners) {
			listener.onPlayerBackground();
		}
	}

	private void notifyPlayerForeground() {
		for (LifecycleListener listener : listeners) {
			listener.onPlayerForeground();
		}
	}

	private void notifyAppBackground() {
		for (LifecycleListener listener : listeners) {
			listener.onAppBackground();
		}
	}

	private void notifyAppForeground() {
		for (LifecycleListener listener : listeners) {
			listener.onAppForeground();
		}
	}

	public void addListener(LifecycleListener listener) {
		if (listener == null) {
			return;
		}

		listeners.add(listener);
	}

	public void removeListener(LifecycleListener listener) {
		if (listener == null) {
			return;
		}

		listeners.remove(listener);
	}

	private ActivityLifecycleHelper() {
	}

	/**
	 * The holder class is initialized on the first getInstance call, and class initialization runs
	 * once, so one instance exists.
	 */
	private static final class InstanceHolder {
		private static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();

	}

	private static class MainHandler extends Handler {

	}

	/**
	 * App-background calls arrive on the handler's thread, while the others arrive on whichever
	 * thread calls the resume, pause or lifecycle methods.
	 */
	public interface LifecycleListener {
		void onPlayerBackground();

		void onPlayerForeground();

		void onAppBackground();

		void onAppForeground();
	}
}
