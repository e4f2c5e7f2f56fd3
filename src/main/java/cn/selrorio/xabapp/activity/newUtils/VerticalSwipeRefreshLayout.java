/*
 * A SwipeRefreshLayout that stops claiming a gesture once it turns sideways, which leaves
 * horizontal drags to its children.
 */
package cn.selrorio.xabapp.activity.newUtils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 只拦截竖直方向滑动的下拉刷新，横向滑动留给轮播图
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * The distance in pixels, scaled for screen density, that a finger must move before a move
     * counts as a drag.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Set once the current gesture is judged horizontal, and cleared only on the next ACTION_DOWN,
     * so a later vertical turn cannot start a refresh.
     */
    private boolean horizontal;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // Example with touchSlop 8: dx 20 and dy 5 mark the gesture horizontal and return
                // false, while dx 6 stays below the slop and falls through to super.
                if (horizontal || dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
                    horizontal = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
