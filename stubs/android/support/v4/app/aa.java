// Stand-in for android.support.v4.app.NotificationCompat (obfuscated name android.support.v4.app.aa, with c_2 = Builder): the real classes.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class aa extends NotificationCompat {

    /** NotificationCompat.Builder; a(...) / b(...) / ... hand on to the real setters. */
    public static class c_2 extends NotificationCompat.Builder {

        public c_2(Context context, String channelId) {
            super(context, channelId);
        }

        public c_2(Context context) {
            super(context);
        }

        /** setSmallIcon(icon). */
        public c_2 a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setContentTitle(title). */
        public c_2 a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        /** setContentText(text). */
        public c_2 b(CharSequence text) {
            setContentText(text);
            return this;
        }

        /** setContent(views). */
        public c_2 a(RemoteViews views) {
            setContent(views);
            return this;
        }

        /** setContentIntent(intent). */
        public c_2 a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent(intent). */
        public c_2 b(PendingIntent intent) {
            setDeleteIntent(intent);
            return this;
        }

        /** setWhen(when). */
        public c_2 a(long when) {
            setWhen(when);
            return this;
        }

        /** setShowWhen(show). */
        public c_2 a(boolean show) {
            setShowWhen(show);
            return this;
        }

        /** setPriority(priority). */
        public c_2 b(int priority) {
            setPriority(priority);
            return this;
        }

        /** setVisibility(visibility). */
        public c_2 c(int visibility) {
            setVisibility(visibility);
            return this;
        }

        /** setBadgeIconType(icon). */
        public c_2 d(int icon) {
            setBadgeIconType(icon);
            return this;
        }

        /** build(). */
        public Notification a() {
            return build();
        }
    }
}
