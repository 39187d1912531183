// Stand-in for the vendor ad SDK's banner loader (obfuscated name com.zjsoft.baseadlib.a.a.a_2): answers the request with a placeholder ad, a solid box with the word "Ad".
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zjsoft.baseadlib.a.d_2;

/**
 * Loading starts on construction; the listener hears the ad loaded on the main thread's next turn,
 * unless the loader was destroyed first. A click on the ad reports it closed at once: there is
 * nothing to open. The box holds an ImageView with the app's id "ad_sign" (the ad badge) when the
 * app defines that id.
 */
public class a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final d_2 request;
    private boolean destroyed;

    public a_2(Activity activity, d_2 request) {
        this.request = request;
        Context context = activity.getApplicationContext();
        handler.post(() -> {
            if (!destroyed) {
                request.getListener().a(context, createAdView(context));
            }
        });
    }

    /**
     * Destroys the loader: a load still pending is dropped, and the ad reports nothing more.
     */
    public void a(Activity activity) {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private View createAdView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.LTGRAY);
        box.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Math.round(50 * density)));

        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int signId = context.getResources().getIdentifier("ad_sign", "id", context.getPackageName());
        if (signId != 0) {
            ImageView sign = new ImageView(context);
            sign.setId(signId);
            int size = Math.round(12 * density);
            box.addView(sign, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        box.setOnClickListener(v -> {
            if (!destroyed) {
                request.getListener().c(context);
            }
        });
        return box;
    }
}
