/*
 * Turns touch gestures on one view into playback commands: attach installs this object as the
 * view's touch listener and feeds each event to a GestureDetector driven by SwipeListener. Long
 * horizontal flings call onSwipeRight or onSwipeLeft, which run previous or next through
 * BackgroundExecutor, and a double tap toggles play and pause the same way. The handles those
 * calls return are kept in a CompositeDisposable that detach clears along with the listener and
 * detector.
 */
package music.technostore.mp3player.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.disposables.CompositeDisposable;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.threading.BackgroundExecutor;

/**
 * Simple prev, next gesture handler.
 */
public class GestureController implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private View view;
    /**
     * Collects the work started by gestures so detach can dispose it; clear, unlike dispose,
     * leaves the container usable after a later attach.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Connects gesture controls to the given view.
     *
     * @param view to attach to
     */
    public void attach(View view) {
        this.view = view;
        gestureDetector = new GestureDetector(view.getContext(), new SwipeListener());
        view.setOnTouchListener(this);
    }

    /**
     * Detach touch handler.
     */
    public void detach() {
        disposables.clear();
        if (view != null) {
            view.setOnTouchListener(null);
            view = null;
        }
        gestureDetector = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the down event the detector returns what onDown returns, and that true is what keeps
        // the view receiving the move and up events of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        // Calls previous with the view's context and true; the view field is read when the
        // background task runs.
        disposables.add(BackgroundExecutor.execute(() -> PlaybackController.previous(view.getContext(), true)));
    }

    public void onSwipeLeft() {
        disposables.add(BackgroundExecutor.execute(PlaybackController::next));
    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

    public void onSingleTap() {

    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is required for the detector to go on to report flings and
            // taps.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The axis that moved farther decides the direction; the move must exceed 200
                // pixels on that axis and the fling speed 100 pixels per second along it. dx -300,
                // dy 50 and vx -800 call onSwipeLeft; dx 150 triggers nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 200 && Math.abs(velocityX) > 100) {
                        if (diffX > 0 ) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                }

                else {
                    if (Math.abs(diffY) > 200 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                // True whenever no exception occurred, even when the fling was too short to
                // trigger anything.
                result = true;


            } catch (Exception exception) {
                // Any exception is printed and the fling is reported as not handled.
                ThrowableExtension.printStackTrace(exception);
            }
            return result;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            disposables.add(BackgroundExecutor.execute(PlaybackController::playOrPause));
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            // Keeps the base class's return value after running the hook.
            return super.onSingleTapConfirmed(e);
        }
    }
}
