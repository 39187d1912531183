package music.technostore.mp3player.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes its messages on to its owner, held weakly so that pending messages do not
 * keep a finished activity or a destroyed service alive.
 */
public class ServiceHandler<T extends ServiceHandler.Callback> extends Handler {
    private final WeakReference<T> owner;

    /**
     * Runs on the main thread.
     */
    public ServiceHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public ServiceHandler(T owner, Looper looper) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    /**
     * Messages that arrive after the owner is gone are dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        T target = owner.get();
        if (target != null) {
            target.onMessage(msg);
        }
    }

    /**
     * The service implements onMessage and the activities handleMessage; onMessage hands on to
     * handleMessage, so either one receives the messages.
     */
    public interface Callback {
        default void onMessage(Message msg) {
            handleMessage(msg);
        }

        default void handleMessage(Message msg) {
        }
    }
}
