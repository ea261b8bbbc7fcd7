/*
 * Interception picks the row under the first touch and measures its last child. A mostly
 * horizontal move beyond the touch slop then claims the gesture. From there onTouchEvent scrolls
 * that row's content with the finger. On release a Scroller animates the row to open or closed,
 * advanced frame by frame in computeScroll.
 */
package com.galnodor.ota.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows slide left to reveal their last child (the delete button), which
 * lies just past the row's right edge. A row released more than half open snaps open, otherwise
 * closed; touching another row closes the open one.
 */
public class SlideRecyclerView extends RecyclerView {
    private final int touchSlop;
    private final Scroller scroller;
    /**
     * The row under the last down touch. It stays set after release so computeScroll can finish
     * its animation and the next touch elsewhere can close it.
     */
    private ViewGroup slideRow;
    /**
     * Zero when the touched row cannot slide (not a ViewGroup, or one child). Move events are then
     * left to the list.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = y;
            // Stops an unfinished snap so it does not keep scrolling a row during the new gesture.
            scroller.abortAnimation();
            View row = findChildViewUnder(x, y);
            if (slideRow != null && slideRow != row) {
                // The previously open row snaps shut instantly, without animation.
                slideRow.scrollTo(0, 0);
            }
            slideRow = row instanceof ViewGroup ? (ViewGroup) row : null;
            // The last child's width is how far the row may slide; a 180 px delete button gives
            // menuWidth 180.
            menuWidth = slideRow != null && slideRow.getChildCount() > 1
                    ? slideRow.getChildAt(slideRow.getChildCount() - 1).getWidth() : 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && menuWidth > 0) {
            float dx = Math.abs(x - downX);
            // The move must pass the slop and be wider than it is tall, so vertical list scrolling
            // still goes to the RecyclerView.
            if (dx > touchSlop && dx > Math.abs(y - downY)) {
                sliding = true;
                // Returning true routes this and later events to onTouchEvent; the touched child
                // receives ACTION_CANCEL.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // A leftward finger move makes lastX - x positive and opens the row. The result is
            // clamped to 0..menuWidth: at 150 with menuWidth 200, a further 80 px left gives 230,
            // held at 200.
            int scrollX = (int) Math.max(0, Math.min(menuWidth, slideRow.getScrollX() + lastX - x));
            slideRow.scrollTo(scrollX, 0);
            lastX = x;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int start = slideRow.getScrollX();
            // With menuWidth 200, a release at 120 (over 100) animates to 200, fully open; a
            // release at 90 animates back to 0.
            int end = start > menuWidth / 2 ? menuWidth : 0;
            scroller.startScroll(start, 0, end - start, 0);
            sliding = false;
            // invalidate leads to a redraw, which calls computeScroll and starts the animation.
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the row to the Scroller's current x and requests another frame until
        // the animation ends.
        if (slideRow != null && scroller.computeScrollOffset()) {
            slideRow.scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
