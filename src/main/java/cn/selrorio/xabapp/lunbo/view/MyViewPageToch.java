package cn.selrorio.xabapp.lunbo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that reports a tap on the current page separately from a swipe.
 */
public class MyViewPageToch extends ViewPager {
    private int startX;
    private int startY;
    private int sum;
    private int endX;
    private int endY;
    private int sumY;
    private boolean isClick=false;

    public MyViewPageToch(Context context) {
        super(context);
    }


    public MyViewPageToch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = (int) ev.getX();
            startY = (int) ev.getY();
            isClick = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            endX = (int) ev.getX();
            endY = (int) ev.getY();
            sum = Math.abs(endX - startX);
            sumY = Math.abs(endY - startY);
            // Movement under 30px in both directions is treated as a click, not a swipe
            if (sum < 30 && sumY < 30 ) {
                isClick = true;
                // Small moves are consumed without reaching super, so jitter does not drag the
                // page.
                return true;
            }else {
                isClick=false;
                return super.onTouchEvent(ev);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // isClick starts true at the press and follows the move events, so a release with no
            // move event counts as a click.
            if (clickListener != null && isClick == true) {
                clickListener.index(getCurrentItem());
            }
            sum = 0;
        }
        return super.onTouchEvent(ev);

    }

    private OnClicklistener clickListener;

    public interface OnClicklistener {
        void index(int index);
    }

    public void setOnItemThisClickListener(OnClicklistener clickListener) {
        this.clickListener = clickListener;
    }
}
