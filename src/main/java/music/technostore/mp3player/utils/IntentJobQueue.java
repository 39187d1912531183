/*
 * Serializes JobIntentService work so that only one intent is enqueued at a time: dispatch
 * enqueues at once when idle and otherwise holds the intent in a FIFO queue, while dispatchNext
 * sends the oldest held intent or marks the queue idle. Each dispatch that finds the queue idle
 * must later be followed by a dispatchNext call, or every later intent stays queued. Both methods
 * are synchronized on the instance, so busy and pending always change together.
 */
package music.technostore.mp3player.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.util.LinkedList;
import java.util.Queue;

public class IntentJobQueue {
    private Queue<Intent> pending = new LinkedList<>();
    private boolean busy;

    /**
     * Holder idiom: the instance is created when InstanceHolder is first initialized, and class
     * initialization runs once, so only one instance exists.
     */
    public static final class InstanceHolder {
        public static final IntentJobQueue instance = new IntentJobQueue();
    }

    private IntentJobQueue() {
    }

    public static IntentJobQueue getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void dispatch(Context context, Intent intent) {
        // Null input is dropped without queuing it or touching busy.
        if (context == null || intent == null)
            return;

        if (busy) {
            // A previous job is still running, so queue this one.
            pending.offer(intent);
        } else {
            busy = true;
            // The job id comes from the intent's JobId extra, 10000 when absent, and the intent's
            // component names the target service.
            JobIntentService.enqueueWork(context, intent.getComponent(), intent.getIntExtra("JobId", 10000), intent);
        }
    }

    /**
     * Sends the oldest queued intent. busy ends true whenever an intent was sent, as its job is
     * then running.
     */
    public synchronized void dispatchNext(Context context) {
        if (pending.isEmpty()) {
            busy = false;
            return;
        }

        Intent pendingIntent = pending.poll();
        if (pendingIntent == null) {
            busy = false;
            return;
        }

        if (pendingIntent != null) {
            JobIntentService.enqueueWork(context, pendingIntent.getComponent(), pendingIntent.getIntExtra("JobId", 10000), pendingIntent);
        }

        busy = true;
    }
}
