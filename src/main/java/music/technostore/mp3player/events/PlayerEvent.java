package music.technostore.mp3player.events;

/**
 * A request posted on PlayerBroadcasts.eventSubject. The subscriber runs it on the main thread.
 */
public interface PlayerEvent {

    void run();
}
