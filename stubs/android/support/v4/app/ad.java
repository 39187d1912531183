// Stand-in for android.support.v4.app.NotificationManagerCompat (obfuscated name android.support.v4.app.ad): hands on to the real class.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class ad {
    private final NotificationManagerCompat manager;

    private ad(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    /** from(context). */
    public static ad a(Context context) {
        return new ad(NotificationManagerCompat.from(context));
    }

    /** cancel(id). */
    public void a(int id) {
        manager.cancel(id);
    }

    /** notify(id, notification). */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
