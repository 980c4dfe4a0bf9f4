/*
 * List view that lets the user reorder rows by dragging. A touch down on a row, seen in
 * onInterceptTouchEvent, copies the row into a bitmap shown in a separate floating window.
 * onTouchEvent then moves that window with the finger, computes the drop position, resizes rows to
 * show a gap and scrolls near the edges. On release the window is removed, the bitmap recycled,
 * the drop listener given source and target, and row heights restored. Dragging only starts while
 * a listener is set, and all drag state lives in fields shared by these methods.
 */
package com.telradex.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragDropListView extends ListView {

    // distance to scroll if the drag is at the bottom / top
    private static final int MAX_SCROLL_SPEED_SLOW = 4;
    /**
     * These are the pixels the list moves per move event: slow once the finger is past a scroll
     * bound, fast in the outer half of that zone.
     */
    private static final int MAX_SCROLL_SPEED_FAST = 16;

    private Rect dragRect = new Rect();

    private int collapsedHeight;
    private int hoverOffset;
    private int upperScrollBound;
    private int lowerScrollBound;
    private int spacerHeight;
    private int dragItemOffset;
    private int listHeight;

    /**
     * dragPosition is the current target and sourcePosition the row picked up; both are adapter
     * positions, not child indexes.
     */
    private int dragPosition;
    private int sourcePosition;
    /**
     * touchOffsetY is the finger's distance from the top of the picked row. rawYOffset is the
     * difference between screen and view y. Together they keep the floating image under the
     * finger.
     */
    private int touchOffsetY;
    private int rawYOffset;
    private Bitmap dragBitmap;

    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    private ImageView dragView;

    private DropListener dropListener;
    private DragListener dragListener;

    public DragDropListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final Resources resources = getResources();
        // These are dp sizes scaled to pixels. At density 2, rows collapse to 40 px, the hover
        // offset is 20 px and the drop gap is 60 px.
        collapsedHeight = (int) (20 * resources.getDisplayMetrics().density);
        hoverOffset = collapsedHeight / 2;
        spacerHeight = (int) (30 * resources.getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragListener != null || dropListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    final int position = pointToPosition(x, y);
                    if (position != INVALID_POSITION) {
                        final ViewGroup childView = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
                        touchOffsetY = y - childView.getTop();
                        rawYOffset = (int) event.getRawY() - y;
                        childView.setDrawingCacheEnabled(true);
                        Bitmap draggingView = Bitmap.createBitmap(childView.getDrawingCache());
                        startDrag(draggingView, y);
                        dragPosition = position;
                        sourcePosition = dragPosition;
                        listHeight = getHeight();
                        int touchDist = dragItemOffset;
                        // The bounds start at the thirds of the list height, but move out to the
                        // touch point when it already lies beyond them, so a drag begun near an
                        // edge does not scroll at once. For example, with height 900 and a touch
                        // at y 100, the upper bound is at most 100 instead of 300.
                        upperScrollBound = Math.min(y - touchDist, listHeight / 3);
                        lowerScrollBound = Math.max(y + touchDist, 2 * listHeight / 3);
                        // Returning false lets the down event continue its normal dispatch.
                        // Because dragView is now set, onTouchEvent handles the rest of the
                        // gesture.
                        return false;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    // find the list position at x, y; y may lie above the visible children
    private int findPositionAt(int x, int y) {
        // A point above the first child is moved down by one collapsed row height, and the row
        // above the one found there is returned. For example, with a collapsed height of 40, y -10
        // probes y 30, and a hit on position 5 gives 4.
        if (y < 0) {
            int position = findPositionAt(x, y + collapsedHeight);
            if (position > 0) {
                return position - 1;
            }
        }

        int itemCount = getChildCount();
        Rect rect = dragRect;
        int position;

        // Children are scanned from last to first, and the first hit rectangle that contains the
        // point wins. -1 means no visible child contains it.
        for (int i = itemCount - 1; i >= 0; i--) {
            View item = getChildAt(i);
            item.getHitRect(rect);
            if (rect.contains(x, y)) {
                position = i + getFirstVisiblePosition();
                return position;
            }
        }
        return -1;
    }

    /**
     * Computes the drop position for the given touch y coordinate, or -1 if
     * there is none.
     */
    private int computeDropPosition(int dragIndex) {
        final int dropPosition;

        // The probe point is the top of the floating image raised by half a collapsed row, so a
        // row counts as hovered slightly before the image reaches it.
        int y = dragIndex - touchOffsetY - hoverOffset;
        int itemnum = findPositionAt(0, y);

        if (itemnum >= 0) {
            // A hit at or above the source row drops after the hit row; a hit below the source
            // drops onto its position. For example, with source 3, a hit on 1 gives 2 and a hit on
            // 5 gives 5.
            if (itemnum <= sourcePosition) {
                dropPosition = itemnum + 1;
            } else {
                dropPosition = itemnum;
            }
        } else {
            // When no row is hit, a point above the list means position 0. A point below the
            // children gives -1, which onTouchEvent ignores.
            if (y < 0) {
                dropPosition = 0;
            } else {
                dropPosition = -1;
            }
        }

        return dropPosition;
    }

    /*
     * Resets the upper and lower scroll bounds to the list's thirds once the touch has moved past them.
     */
    private void updateScrollBounds(int y) {
        // Once the finger reaches the middle band, each bound snaps back to its third. For
        // example, with height 900, touching y 350 sets the upper bound to 300.
        if (y >= listHeight / 3) {
            upperScrollBound = listHeight / 3;
        }
        if (y <= listHeight * 2 / 3) {
            lowerScrollBound = listHeight * 2 / 3;
        }
    }

    /*
     * Reset all heights to the original height
     */
    private void resetChildHeights(boolean restoreLayout) {
        int i = 0;
        View child;

        while (true) {
            child = getChildAt(i);
            if (child == null) {
                // Reassigning the adapter forces a new layout; the scroll
                // offset is read before and restored afterwards.
                if (restoreLayout) {
                    int pos = getFirstVisiblePosition();
                    int offset = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(pos, offset);
                }
                // A new layout can change which children exist, so the loop continues with freshly
                // laid-out children until none is left at i.
                layoutChildren();
                child = getChildAt(i);
                if (child == null) {
                    return;
                }
            }

            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            child.setLayoutParams(params);
            child.setVisibility(View.VISIBLE);
            i++;
        }
    }

    /**
     * Updates size and visibility of all list items for the current drag position
     */
    private void updateChildLayouts() {
        int first = getFirstVisiblePosition();
        // The target becomes a child index. When it lies below the source, the index is shifted by
        // one. For example, with first visible 0, source 2 and target 4, the gap appears at child
        // 5.
        int dropPosition = dragPosition - first;

        if (dragPosition > sourcePosition) {
            dropPosition++;
        }

        View dragView = getChildAt(sourcePosition - first);

        int i = 0;
        while (true) {
            final View child = getChildAt(i);
            if (child == null) {
                break;
            }

            // Rows default to the collapsed height, so the whole list is compacted while a drag
            // runs.
            int height = collapsedHeight;
            int visibility = View.VISIBLE;

            if (child.equals(dragView)) {
                // the dragged view is displayed with height 1, except
                // if hovered over itself - then it is hidden
                if (dragPosition == sourcePosition) {
                    visibility = View.INVISIBLE;
                } else {
                    height = 1;
                }
            } else if (i == dropPosition && dragPosition < getCount() - 1) {
                // the item at the drop position is enlarged,
                // except for appending the item to the end
                height = spacerHeight;
            }

            final ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = height;
            child.setLayoutParams(params);
            child.setVisibility(visibility);
            i++;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // While a drag is active, every event is consumed here and the list's own touch handling
        // does not run.
        if ((dragListener != null || dropListener != null) && dragView != null) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    moveDragView(x, y);
                    int dropPosition = computeDropPosition(y);
                    if (dropPosition >= 0) {
                        // onDrag is called at touch down and on every change of target, before
                        // dragPosition is updated, so it receives the old and the new target.
                        if (action == MotionEvent.ACTION_DOWN || dropPosition != dragPosition) {
                            if (dragListener != null) {
                                dragListener.onDrag(dragPosition, dropPosition);
                            }
                            dragPosition = dropPosition;
                            updateChildLayouts();
                        }
                        updateScrollBounds(y);
                        // Example with height 900 and lower bound 600: y 700 is short of the
                        // midpoint 750 and moves 4 px, while y 800 moves 16 px. With upper bound
                        // 300, y 100 is under 150 and moves -16 px.
                        int speed = 0;
                        if (y > lowerScrollBound) {
                            // scroll the list up a bit
                            speed = y > (listHeight + lowerScrollBound) / 2 ? MAX_SCROLL_SPEED_FAST : MAX_SCROLL_SPEED_SLOW;
                        } else if (y < upperScrollBound) {
                            // scroll the list down a bit
                            speed = y < upperScrollBound / 2 ? -MAX_SCROLL_SPEED_FAST : -MAX_SCROLL_SPEED_SLOW;
                        }
                        if (speed != 0) {
                            // Scrolling re-places a reference row near the vertical centre at its
                            // current top minus speed, which moves the content by speed pixels.
                            int ref = pointToPosition(0, listHeight / 2);
                            if (ref == INVALID_POSITION) {
                                // we hit a divider or an invisible view, check
                                // somewhere else
                                ref = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
                            }
                            View view = getChildAt(ref - getFirstVisiblePosition());
                            if (view != null) {
                                int pos = view.getTop();
                                setSelectionFromTop(ref, pos - speed);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Rect r = dragRect;
                    dragView.getDrawingRect(r);

                    // The floating window goes away before the listener runs. The drop is reported
                    // only for a target inside the adapter's range.
                    removeDragView();

                    if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
                        dropListener.onDrop(sourcePosition, dragPosition);
                    }

                    // restore the normal height and visibility of all children
                    resetChildHeights(false);
                    break;
            }

            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Any earlier floating view is removed first, so at most one is shown. The new view gets its
     * own window that is neither touchable nor focusable, so touches keep reaching the list.
     */
    private void startDrag(Bitmap bm, int y) {
        removeDragView();
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        // y - touchOffsetY is the row's top in view coordinates, and adding rawYOffset turns it
        // into a screen coordinate for the window.
        dragLayoutParams.y = y - touchOffsetY + rawYOffset;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        final Context context = getContext();
        final ImageView v = new ImageView(context);
        v.setImageBitmap(bm);
        dragBitmap = bm;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(v, dragLayoutParams);
        dragView = v;
    }

    private void moveDragView(int x, int y) {
        dragLayoutParams.y = y - touchOffsetY + rawYOffset;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
    }

    private void removeDragView() {
        if (dragView != null) {
            final Context context = getContext();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this.dragView);
            // The image is detached from the view before the bitmap is recycled. Both references
            // are cleared, so a second call does nothing.
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public interface DragListener {
        void onDrag(int fromPosition, int toPosition);
    }

    public interface DropListener {
        void onDrop(int fromPosition, int toPosition);
    }
}
