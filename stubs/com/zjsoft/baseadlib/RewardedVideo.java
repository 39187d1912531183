// Stand-in for the vendor ad SDK's rewarded video (the first commit names none of its classes; named here for its role): a placeholder box with the word "Ad" that never earns a reward, unless a test says so.
package com.zjsoft.baseadlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Loading starts on construction; the listener hears the video loaded on the main thread's next
 * turn, unless it was destroyed first. With no ad network no video plays, so closing it earns no
 * reward: the listener hears onClosed only. Only a test can make a close earn the reward, with
 * {@link #setRewardForTest}.
 */
public class RewardedVideo {

    public interface Listener {
        /** The video is ready; view shows it. */
        void onLoaded(View view);

        /** The video was watched to its end: the reward is earned. Comes before onClosed. */
        void onRewarded();

        /** The video was closed. */
        void onClosed();
    }

    private static boolean rewardForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public RewardedVideo(Activity activity, Listener listener) {
        this.listener = listener;
        Context context = activity.getApplicationContext();
        handler.post(() -> {
            if (this.listener != null) {
                this.listener.onLoaded(createVideoView(context));
            }
        });
    }

    /**
     * The user closes the video: the listener hears onRewarded (only when a test asked for it),
     * then onClosed. Nothing more is heard afterwards.
     */
    public void close() {
        Listener current = listener;
        destroy();
        if (current == null) {
            return;
        }
        boolean rewarded;
        synchronized (RewardedVideo.class) {
            rewarded = rewardForTest;
        }
        if (rewarded) {
            current.onRewarded();
        }
        current.onClosed();
    }

    /**
     * Drops a load still pending; the listener hears nothing more.
     */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private View createVideoView(Context context) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.LTGRAY);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return box;
    }

    /**
     * For tests only: makes videos closed from now on earn the reward (or not again). No code of
     * the app calls this.
     */
    public static void setRewardForTest(boolean rewarded) {
        synchronized (RewardedVideo.class) {
            rewardForTest = rewarded;
        }
    }
}
