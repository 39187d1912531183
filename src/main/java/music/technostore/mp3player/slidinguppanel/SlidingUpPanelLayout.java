/*
 * Lays out two children, the content and a panel beneath it whose top strip can be dragged up to
 * cover the content, and reports the panel's progress to one listener. A ViewDragHelper does the
 * drags, and each settle is driven one frame at a time by a posted Runnable. While the panel
 * moves, the state is DRAGGING so that layout passes leave it where the helper put it, and
 * pendingState holds where it is headed. When the helper goes idle, that target becomes the state
 * and the listener hears of it. Layout reads only slideOffset (0 collapsed, 1 expanded) or the
 * hidden position, so that field and the state must agree.
 */
package music.technostore.mp3player.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import music.technostore.mp3player.R;

/**
 * Holds two children: the main content first, then the sliding panel. Collapsed, only the top
 * strip of the panel (panel height) shows under the content; expanded, the panel covers the whole
 * layout. The strip can be dragged up and down; on release the panel settles open or shut. Hidden,
 * the panel is off screen and the content takes the full height.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int DEFAULT_PANEL_HEIGHT_DP = 56;
    /** Fling speed (dp per second) that settles the panel in the fling's direction. */
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private enum PanelState {
        EXPANDED,
        COLLAPSED,
        HIDDEN,
        DRAGGING
    }

    /**
     * Slide offset: 0 collapsed, 1 expanded. onPanelSlide reports it while the panel moves.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private final ViewDragHelper dragHelper;
    private int panelHeight;
    private PanelState state = PanelState.COLLAPSED;
    /** Where a running settle ends; null when nothing is settling. */
    private PanelState pendingState;
    private float slideOffset;
    private PanelSlideListener panelSlideListener;
    private boolean firstLayout = true;
    /** Whether the touch going on began on the panel's strip, and where. */
    private boolean stripTouch;
    private float downX;
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The dp value is rounded to the nearest pixel: at density 3.0 it gives 56 * 3 + 0.5 =
        // 168.5, cast to 168.
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
            panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_slidingPanelHeight, panelHeight);
            a.recycle();
        }
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        // The helper is given this speed in pixels; onViewReleased then treats any nonzero
        // vertical speed as a fling.
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isPanelExpanded() {
        return state == PanelState.EXPANDED;
    }

    public void collapsePanel() {
        smoothSlideTo(0f, PanelState.COLLAPSED);
    }

    /**
     * Moves the panel off screen; the content then fills the layout.
     */
    public void hidePanel() {
        if (state == PanelState.HIDDEN) return;
        // Aborting first lets any idle callback from a running drag or settle fire and set its own
        // state before HIDDEN is written, so HIDDEN is the state that remains.
        dragHelper.abort();
        setState(PanelState.HIDDEN);
        // A new layout is needed because onMeasure gives the content its full height while the
        // panel is hidden, and onLayout moves the panel to the hidden top.
        requestLayout();
    }

    /**
     * Brings a hidden panel back, collapsed.
     */
    public void showPanel() {
        if (state != PanelState.HIDDEN) return;
        // It always comes back collapsed, even if it was expanded before it was hidden.
        slideOffset = 0f;
        setState(PanelState.COLLAPSED);
        requestLayout();
    }

    private void smoothSlideTo(float offset, PanelState target) {
        View panel = getPanel();
        // It does nothing while hidden or already at the target, so collapsePanel on a collapsed
        // panel sends no callback.
        if (panel == null || state == PanelState.HIDDEN || state == target) return;
        // Before the first layout since attach, child positions are not yet valid. So only the
        // offset is stored, and onLayout places the panel there without animating.
        if (firstLayout) {
            slideOffset = offset;
            setState(target);
            requestLayout();
            return;
        }
        pendingState = target;
        // The helper returns true when the panel has to move. The state becomes DRAGGING so that
        // layout keeps it in place, and pendingState tells onViewDragStateChanged which state to
        // set once the helper is idle. A false return means it is already there, so the state is
        // set at once.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            state = PanelState.DRAGGING;
            startSettling();
        } else {
            slideOffset = offset;
            setState(target);
        }
    }

    private View getPanel() {
        // The panel is the second child; with fewer than two children, every panel operation is
        // skipped.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getCollapsedTop() {
        return getHeight() - getPaddingBottom() - panelHeight;
    }

    private int getExpandedTop() {
        return getPaddingTop();
    }

    private int getHiddenTop() {
        return getHeight() - getPaddingBottom();
    }

    private int topForOffset(float offset) {
        int collapsedTop = getCollapsedTop();
        // This interpolates between the collapsed and expanded tops. With height 1000, no padding
        // and panelHeight 147, collapsedTop is 853 and expandedTop is 0, so offset 0.5 gives (int)
        // 426.5 = 426.
        return (int) (collapsedTop - offset * (collapsedTop - getExpandedTop()));
    }

    private float offsetForTop(int top) {
        int range = getCollapsedTop() - getExpandedTop();
        // This guards against dividing by zero when the panel height fills the whole layout. For
        // the reverse of the example above, top 426 gives 427 / 853 ≈ 0.5.
        if (range <= 0) return 0f;
        return (float) (getCollapsedTop() - top) / range;
    }

    private void setState(PanelState newState) {
        state = newState;
        // Each settled state ends any pending target. DRAGGING goes to the default branch, so the
        // listener hears nothing for it.
        pendingState = null;
        View panel = getPanel();
        if (panelSlideListener == null || panel == null) return;
        switch (newState) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are neither measured nor laid out.
            if (child.getVisibility() == GONE) continue;
            // This cast holds because checkLayoutParams makes ViewGroup convert any other params
            // through generateLayoutParams.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childHeight = innerHeight;
            // The panel itself gets the full inner height, which is what lets it cover everything
            // when expanded.
            if (i == 0 && state != PanelState.HIDDEN) {
                // The content stops above the collapsed strip.
                childHeight -= panelHeight;
            }
            int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
            // The height is floored at 0, so large margins or a large panel height can't produce a
            // negative spec.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top;
            if (i == 1) {
                // The hidden top puts the panel's top edge on the bottom padding line, just below
                // the visible area.
                if (state == PanelState.HIDDEN) {
                    top = getHiddenTop();
                } else if (state == PanelState.DRAGGING) {
                    // Keep the panel where the drag or the settling has put it.
                    top = child.getTop();
                } else {
                    top = topForOffset(slideOffset);
                }
            } else {
                // Every child other than the panel sits at the top padding.
                top = getPaddingTop() + lp.topMargin;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // From now on smoothSlideTo animates instead of jumping.
        firstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view has to lay out again before positions can be trusted.
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops a running settle from posting further frames to a detached view.
        removeCallbacks(settleStep);
        super.onDetachedFromWindow();
    }

    /**
     * A drag is taken from the panel's children once a touch that began on the strip has moved
     * past the touch slop, mostly vertically. ViewDragHelper's own check looks for the child under
     * the finger's current point, which has already left the strip by then.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == PanelState.HIDDEN || getPanel() == null) {
            dragHelper.cancel();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The strip test uses the panel's current top, so it also works while the panel is
                // expanded or part way.
                stripTouch = isInDragStrip(ev);
                if (!stripTouch) {
                    dragHelper.cancel();
                    return false;
                }
                downX = ev.getX();
                downY = ev.getY();
                // The helper gets the DOWN event so it has the pointer and start point when a
                // capture follows; its answer is passed through.
                return dragHelper.shouldInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE: {
                if (!stripTouch) return false;
                // Once a drag is under way, every move goes to onTouchEvent.
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) return true;
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > dragHelper.getTouchSlop() && dy > dx) {
                    // captureChildView takes the panel directly for this pointer, without calling
                    // tryCaptureView. Returning true sends the rest of the gesture to
                    // onTouchEvent.
                    dragHelper.captureChildView(getPanel(), ev.getPointerId(0));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Each gesture starts fresh, and the helper's pointer tracking is dropped.
                stripTouch = false;
                dragHelper.cancel();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == PanelState.HIDDEN || getPanel() == null) {
            return super.onTouchEvent(ev);
        }
        // Returning false for a DOWN off the strip means this view does not take the gesture, so
        // it receives none of the later events.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isInDragStrip(ev)) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    /**
     * Drags start only on the panel's top strip, so lists inside an expanded panel still scroll.
     */
    private boolean isInDragStrip(MotionEvent ev) {
        View panel = getPanel();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The strip runs from the panel's top down by panelHeight: with top 853 and height 147, y
        // in [853, 1000) counts. Callers must have already checked that a panel exists.
        return x >= panel.getLeft() && x < panel.getRight()
                && y >= panel.getTop() && y < panel.getTop() + panelHeight;
    }

    /**
     * Moves a settling panel one frame on, and asks for the next frame until it has arrived.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // Passing true makes the helper post its idle callback instead of calling it from
            // within this frame.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
            }
        }
    };

    private void startSettling() {
        // Any posted step is removed first, so there is never more than one chain of frames.
        removeCallbacks(settleStep);
        ViewCompat.postOnAnimation(this, settleStep);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel() && state != PanelState.HIDDEN;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // DRAGGING stops onLayout from snapping the panel back to slideOffset while it follows
            // the finger.
            state = PanelState.DRAGGING;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal motion is pinned, so the panel only moves vertically.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int min = getExpandedTop();
            // The top is held between expanded (padding top) and collapsed; the panel can't be
            // dragged below the strip position.
            return Math.min(Math.max(top, min), getCollapsedTop());
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper recognise vertical drags on this child.
            return getCollapsedTop() - getExpandedTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The offset is clamped to 0..1 before the listener sees it.
            slideOffset = Math.min(1f, Math.max(0f, offsetForTop(top)));
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float target;
            // A negative y speed means an upward fling, which expands. With no fling speed, the
            // halfway mark decides: 0.6 expands and 0.4 collapses.
            if (yvel < 0) {
                target = 1f;
            } else if (yvel > 0) {
                target = 0f;
            } else {
                target = slideOffset >= 0.5f ? 1f : 0f;
            }
            pendingState = target == 1f ? PanelState.EXPANDED : PanelState.COLLAPSED;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(target));
            // settleCapturedViewAt only sets the target; the posted frames move the panel.
            startSettling();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState != ViewDragHelper.STATE_IDLE || getPanel() == null) return;
            PanelState reached = pendingState;
            // With no target recorded, such as after an abort during a drag, the nearer end is
            // chosen.
            if (reached == null) {
                reached = slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
            }
            // The offset is snapped to exactly 0 or 1 so the next layout places the panel
            // precisely at that end.
            slideOffset = reached == PanelState.EXPANDED ? 1f : 0f;
            setState(reached);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // By default a child fills both dimensions; onMeasure sets the real sizes anyway.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source has them, since layout and measure read them.
        return p instanceof MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Children always fill the width; the layout decides their heights.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
