// Stand-in for com.bumptech.glide.request.target.NotificationTarget (obfuscated name com.b.a.h.b.g): the real class.
package com.b.a.h.b;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;

public class g extends NotificationTarget {
    public g(Context context, RemoteViews remoteViews, int viewId, Notification notification, int notificationId) {
        super(context, remoteViews, viewId, notification, notificationId);
    }
}
