/*
 * Lets its first child be dragged down to refresh or up to load more, showing header and footer
 * texts that it adds itself. dispatchTouchEvent turns half the finger movement into pullDownY or
 * pullUpY, and onLayout shifts all three views by their difference. A release past refreshDist
 * moves the state to REFRESHING or LOADING and calls the listener. A finish call then shows the
 * result and, one second later, resets everything. Only one of the two offsets is ever nonzero at
 * a time.
 */
package cn.selrorio.xabapp.xinhao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrorio.xabapp.xinhao.listener.OnRefreshListener;
import cn.selrorio.xabapp.xinhao.listener.Pullable;

/**
 * 下拉刷新、上拉加载更多的容器。第一个子控件是内容(实现Pullable)，头部和底部提示由本类添加。
 * 松手时超过刷新距离就回调onRefresh/onLoadMore，调用refreshFinish/loadmoreFinish后显示结果再收起。
 */
public class PullToRefreshLayout extends RelativeLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /**
     * Only INIT accepts new drags; REFRESHING and LOADING hold the offset until a finish call and
     * its delayed reset.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private int state = INIT;
    private OnRefreshListener mListener;
    private View pullableView;
    private TextView headView;
    private TextView loadmoreView;
    private String downTitle = "下拉刷新";
    private float lastY;
    /**
     * Both offsets are in pixels, already halved; the content moves down by pullDownY minus
     * pullUpY.
     */
    private float pullDownY;
    private float pullUpY;
    /**
     * A 60 dp threshold in pixels, also used as the tip height; at density 2 it is 120 px.
     */
    private final float refreshDist;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDist = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child in the XML; the two tips are added after it as
        // children 1 and 2.
        pullableView = getChildAt(0);
        headView = tip();
        loadmoreView = tip();
        if (getLayoutParams() == null) {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private TextView tip() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setHeight((int) refreshDist);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 下拉时头部显示的文字 */
    public void setDownTitle(String title) {
        downTitle = title;
        headView.setText(title);
    }

    public void refreshFinish(int refreshResult) {
        // This is ignored unless a refresh is running, so a late or repeated call cannot reset a
        // load in progress.
        if (state != REFRESHING) {
            return;
        }
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        hideLater();
    }

    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        hideLater();
    }

    /** 自动加载更多 */
    public void autoLoad() {
        pullDownY = 0;
        pullUpY = refreshDist;
        startLoad();
    }

    private void startLoad() {
        state = LOADING;
        loadmoreView.setText("正在加载...");
        requestLayout();
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /**
     * A second after the result text appears, state returns to INIT and both offsets to zero, so
     * the next layout slides everything back and new drags are accepted.
     */
    private void hideLater() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                pullDownY = 0;
                pullUpY = 0;
                requestLayout();
            }
        }, 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving gives the drag some resistance: a 100 px finger move adds 50 px of
                // offset. Updating lastY on every move means each step adds only its own delta.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (state != INIT || !(pullableView instanceof Pullable)) {
                    break;
                }
                Pullable p = (Pullable) pullableView;
                // A pull-down starts only at the top and with downward motion, then follows the
                // finger either way while positive. The max clamp at 0 ends the pull instead of
                // letting it go negative; the pull-up branch mirrors this, since dy is negative
                // when moving up.
                if (pullUpY == 0 && (pullDownY > 0 || dy > 0 && p.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    headView.setText(pullDownY >= refreshDist ? "释放立即刷新" : downTitle);
                } else if (pullDownY == 0 && (pullUpY > 0 || dy < 0 && p.canPullUp())) {
                    pullUpY = Math.max(0, pullUpY - dy);
                    loadmoreView.setText(pullUpY >= refreshDist ? "释放立即加载" : "上拉加载更多");
                }
                if (pullDownY > 0 || pullUpY > 0) {
                    requestLayout();
                    // While an offset is shown, the child gets a cancel instead of the move, so
                    // the list neither scrolls nor fires a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != INIT || pullDownY == 0 && pullUpY == 0) {
                    break;
                }
                // Example with refreshDist 120: releasing at pullDownY 150 snaps to 120 and
                // refreshes, while releasing at 90 springs back to 0.
                if (pullDownY >= refreshDist) {
                    state = REFRESHING;
                    pullDownY = refreshDist;
                    headView.setText("正在刷新...");
                    requestLayout();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (pullUpY >= refreshDist) {
                    pullUpY = refreshDist;
                    startLoad();
                } else {
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                }
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
        }
        super.dispatchTouchEvent(ev);
        // This always returns true, so the layout keeps receiving the rest of the gesture even
        // when no child wants it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A positive offset reveals the header above the content, and a negative one reveals the
        // footer below; for example, pullUpY 120 gives -120.
        int offset = (int) (pullDownY - pullUpY);
        int w = r - l;
        int h = b - t;
        headView.layout(0, offset - headView.getMeasuredHeight(), w, offset);
        pullableView.layout(0, offset, w, offset + h);
        loadmoreView.layout(0, offset + h, w, offset + h + loadmoreView.getMeasuredHeight());
    }

    /** 可下拉、上拉的列表：到顶时可下拉，到底时可上拉 */
    public static class PullableListView extends ListView implements Pullable {
        public PullableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean canPullDown() {
            // An empty list can always be pulled; otherwise the first row must be visible with its
            // top at or below the list's top edge, and canPullUp checks the last row's bottom the
            // same way.
            return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
        }

        @Override
        public boolean canPullUp() {
            return getCount() == 0 || getLastVisiblePosition() == getCount() - 1
                    && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
        }
    }
}
