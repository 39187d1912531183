package music.technostore.mp3player.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag to reorder a list by a handle in each row. Added to a RecyclerView both as an item
 * decoration and as an item touch listener, plus its scroll listener. A drag starts on a touch
 * inside the row's drag handle; the row then follows the finger as a floating copy while the rows
 * it passes make room. On release the listener gets the start and end positions once; the caller
 * moves the item in its adapter.
 */
public class ReorderTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    /** Share of the list's height at each edge where a held drag scrolls the list. */
    private static final float AUTO_SCROLL_EDGE = 0.1f;

    private final Paint floatingPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect handleRect = new Rect();
    private int dragHandleId = View.NO_ID;
    private OnItemMovedListener onItemMovedListener;

    private RecyclerView recyclerView;
    private Bitmap floatingBitmap;
    private int dragFromPosition = RecyclerView.NO_POSITION;
    /** Adapter position the floating row would drop at. */
    private int dragToPosition = RecyclerView.NO_POSITION;
    private int floatingHeight;
    private float floatingLeft;
    private float floatingTop;
    /** Finger's offset from the floating row's top. */
    private float touchOffset;
    private float lastY;
    /** Rows that scroll away mid-drag are put back to normal before they are reused. */
    private final RecyclerView.OnChildAttachStateChangeListener resetOnDetach = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            view.setTranslationY(0f);
            view.setAlpha(1f);
        }
    };

    public ReorderTouchHelper() {
        floatingPaint.setAlpha(220);
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        onItemMovedListener = listener;
    }

    /**
     * Keeps the drop target right while the list scrolls under a held row.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (isDragging()) {
                    updateTarget(rv);
                    rv.invalidateItemDecorations();
                }
            }
        };
    }

    private boolean isDragging() {
        return floatingBitmap != null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (isDragging()) return true;
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || dragHandleId == View.NO_ID) return false;
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) return false;
        View handle = row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) return false;
        handle.getDrawingRect(handleRect);
        rv.offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains((int) e.getX(), (int) e.getY())) return false;
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) return false;
        startDrag(rv, row, position, e.getY());
        return true;
    }

    private void startDrag(RecyclerView rv, View row, int position, float y) {
        recyclerView = rv;
        floatingBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatingBitmap));
        floatingHeight = row.getHeight();
        floatingLeft = row.getLeft();
        floatingTop = row.getTop();
        touchOffset = y - row.getTop();
        lastY = y;
        dragFromPosition = position;
        dragToPosition = position;
        if (rv.getParent() != null) rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.addOnChildAttachStateChangeListener(resetOnDetach);
        rv.invalidateItemDecorations();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isDragging()) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = e.getY();
                floatingTop = lastY - touchOffset;
                updateTarget(rv);
                autoScroll(rv);
                rv.invalidateItemDecorations();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(rv, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void autoScroll(RecyclerView rv) {
        float edge = rv.getHeight() * AUTO_SCROLL_EDGE;
        int step = Math.max(1, floatingHeight / 4);
        if (lastY < edge) {
            rv.scrollBy(0, -step);
        } else if (lastY > rv.getHeight() - edge) {
            rv.scrollBy(0, step);
        }
    }

    /**
     * The drop target is the row under the floating row's middle, judged by where the rows are
     * laid out (not where they are drawn while making room).
     */
    private void updateTarget(RecyclerView rv) {
        float middle = floatingTop + floatingHeight / 2f;
        int target = RecyclerView.NO_POSITION;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            if (middle >= child.getTop() && middle < child.getBottom()) {
                target = position;
                break;
            }
        }
        if (target == RecyclerView.NO_POSITION && rv.getChildCount() > 0) {
            View first = rv.getChildAt(0);
            View last = rv.getChildAt(rv.getChildCount() - 1);
            if (middle < first.getTop()) {
                target = rv.getChildAdapterPosition(first);
            } else if (middle >= last.getBottom()) {
                target = rv.getChildAdapterPosition(last);
            }
        }
        if (target != RecyclerView.NO_POSITION) {
            dragToPosition = target;
        }
    }

    private void endDrag(RecyclerView rv, boolean drop) {
        int from = dragFromPosition;
        int to = dragToPosition;
        floatingBitmap = null;
        dragFromPosition = RecyclerView.NO_POSITION;
        dragToPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            child.setTranslationY(0f);
            child.setAlpha(1f);
        }
        rv.removeOnChildAttachStateChangeListener(resetOnDetach);
        rv.invalidateItemDecorations();
        recyclerView = null;
        if (drop && onItemMovedListener != null && from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
            onItemMovedListener.onItemMoved(from, to);
        }
    }

    /**
     * While dragging, the held row is hidden in place and the rows between its start and the drop
     * target shift by one row height to make room.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!isDragging() || parent != recyclerView) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == dragFromPosition) {
                child.setAlpha(0f);
                child.setTranslationY(0f);
            } else {
                child.setAlpha(1f);
                if (dragFromPosition < dragToPosition && position > dragFromPosition && position <= dragToPosition) {
                    child.setTranslationY(-floatingHeight);
                } else if (dragFromPosition > dragToPosition && position >= dragToPosition && position < dragFromPosition) {
                    child.setTranslationY(floatingHeight);
                } else {
                    child.setTranslationY(0f);
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!isDragging() || parent != recyclerView) return;
        float top = Math.max(-floatingHeight / 2f, Math.min(floatingTop, parent.getHeight() - floatingHeight / 2f));
        c.drawBitmap(floatingBitmap, floatingLeft, top, floatingPaint);
    }
}
