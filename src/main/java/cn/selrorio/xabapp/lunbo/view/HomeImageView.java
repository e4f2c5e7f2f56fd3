/*
 * Shows an auto-advancing image carousel with a caption and a row of dot indicators, over which a
 * marker image slides as pages scroll. setListImageViewBean drives all of it: it builds one dot
 * per item, binds MyViewPagerAdapter, measures the spacing of the first two dots after layout and
 * starts a Handler loop that advances one page every time milliseconds. Touches on the pager pause
 * and restart that loop, and attaching to or detaching from the window restarts or stops it. Taps
 * that MyViewPageToch recognizes are passed on with the current page index to the listener set
 * through setOnItemClickListener.
 */
package cn.selrorio.xabapp.lunbo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.lunbo.data.ImageViewBean;
import cn.selrorio.xabapp.util.UIUtlis;

import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeImageView extends LinearLayout {

    private MyViewPageToch viewImage;
    private List<ImageViewBean> listImageViewBean;
    private ImageView red_imageView;
    private LinearLayout luno_ll;
    /**
     * Number of items, set by initRed. The handler wraps back to page 0 when the next index
     * reaches it.
     */
    private int size;
    private TextView lunbo_title;
    /**
     * x position of the first dot. Together with left1, the x of the second dot, it gives the
     * per-page step the marker moves.
     */
    private int left;
    private int left1;
    /**
     * Assigned after initView in each constructor, so initView inflates with UIUtlis.getContext()
     * instead. initRed and the pager adapter use this field later.
     */
    private Context context;
    /**
     * Auto-advance delay in milliseconds, 3000 unless setImageTime changes it.
     */
    private int time = 3000;

    public HomeImageView(Context context) {
        super(context);
        initView();
        this.context = context;
    }

    public HomeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        this.context = context;

    }

    public HomeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        this.context = context;

    }

    public void initView() {
        View view = View.inflate(UIUtlis.getContext(), R.layout.lubbo_home, null);
        viewImage = (MyViewPageToch) view.findViewById(R.id.viewImage);
        red_imageView = (ImageView) view.findViewById(R.id.red_imageView);
        luno_ll = (LinearLayout) view.findViewById(R.id.luno_ll);
        lunbo_title = (TextView) view.findViewById(R.id.lunbo_title);
        addView(view);

    }

    /**
     * The list must hold at least one item, since the first title is read at once; an empty list
     * throws IndexOutOfBoundsException.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setListImageViewBean(final List<ImageViewBean> listImageViewBean) {
        this.listImageViewBean = listImageViewBean;
        // Runs before the adapter is bound and before the loop starts, so the dots exist for
        // measuring and size is set before the handler reads it.
        initRed(listImageViewBean);
        lunbo_title.setText(listImageViewBean.get(0).title);


        MyViewPagerAdapter m = new MyViewPagerAdapter(listImageViewBean, context);
        viewImage.setAdapter(m);
        // Dot positions are known only after layout, so they are read in the first layout pass,
        // and the listener then removes itself to measure only once. With a single item,
        // getChildAt(1) is null, the exception is caught and left1 keeps its earlier value; with
        // one page, position plus offset stays 0, so the marker margin stays 0.
        viewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {


                    left = luno_ll.getChildAt(0).getLeft();
                    left1 = luno_ll.getChildAt(1).getLeft();
                } catch (Exception e) {

                }
                viewImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Passes the tapped page index to the outer listener, which must be set before the first
        // tap is recognized.
        viewImage.setOnItemThisClickListener(new MyViewPageToch.OnClicklistener() {
            @Override
            public void index(int index) {
               listener.index(index);
            }
        });

        viewImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A press cancels the pending auto-advance and a release, or a cancel
                        // when a parent takes the gesture, schedules it again. Returning false
                        // leaves the touch to the pager.
                        han.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        han.sendEmptyMessageDelayed(0,time);
                        break;
                }
                return  false;
            }
        });


        viewImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override       //position 表示当前页  positionOffset表示当前界面往前（左）滑动，然后放开就到了后（右）面，每次变化页面时候position就会增加1
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // New params replace the marker's layout params on each scroll callback, so
                // leftMargin alone fixes its position inside its RelativeLayout parent.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The marker moves one dot step per page, in proportion to the swipe. For example,
                // with left 12 and left1 42 the step is 30, and at position 1 with offset 0.5 the
                // margin is 45, halfway between the second and third dots.
                rl.leftMargin = (int) ((left1 - left) * (position + positionOffset));
                red_imageView.setLayoutParams(rl);

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption matched to the selected page, whether it was reached by a
                // swipe or by the handler.
                lunbo_title.setText(listImageViewBean.get(position).title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the loop; the first advance happens after time milliseconds.
        han.sendEmptyMessageDelayed(0,time);
    }


    /**
     * Each message advances one page and posts the next one, so the loop runs until messages are
     * removed, as when the view is detached. For example, with size 3 the pages go 0, 1, 2, 0.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = viewImage.getCurrentItem();
            index++;
            // size comes from the same list the adapter counts, so the wrap index matches the last
            // page.
            if (index == size) {
                index = 0;
            }
            viewImage.setCurrentItem(index);
            han.sendEmptyMessageDelayed(0, time);
        }
    };



    /**
     * Adds one yuan_def dot per item. Every dot after the first gets a left margin of 10, so left1
     * minus left equals the first dot's width plus 10.
     */
    private void initRed(List<ImageViewBean> listImageViewBean) {
        size = listImageViewBean.size();
        for (int i = 0; i < listImageViewBean.size(); i++) {
            if (i == 0) {
                ImageView image = new ImageView(context);
                image.setImageResource(R.drawable.yuan_def);
                luno_ll.addView(image);
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ll.leftMargin = 10;
                ImageView image = new ImageView(context);
                image.setImageResource(R.drawable.yuan_def);
                image.setLayoutParams(ll);
                luno_ll.addView(image);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again the auto-advance that onDetachedFromWindow stopped.
        if (listImageViewBean != null) {
            // Any queued message is cleared before posting, so only one advance chain runs; two
            // chains would halve the interval.
            han.removeCallbacksAndMessages(null);
            han.sendEmptyMessageDelayed(0, time);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending advance so the handler stops moving the pager while the view is
        // off-screen.
        han.removeCallbacksAndMessages(null);
    }

    //设置图片滚动的时间
    public void setImageTime(int outTime) {
        // The new delay applies from the next scheduling; a message already queued keeps the delay
        // it was sent with.
        this.time=outTime;
    }

    /**
     * Receives the index of the current page when MyViewPageToch reports a tap.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void index(int index);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }



    /**
     * Creates one full-size CENTER_CROP ImageView per page when the pager asks for it and removes
     * it in destroyItem. The list is kept by reference, the same one the outer view uses for
     * titles and size.
     */
    static class MyViewPagerAdapter extends PagerAdapter {
        private List<ImageViewBean> listImageViewBean;
        private Context context;

        public MyViewPagerAdapter(List<ImageViewBean> listImageViewBean, Context context) {
            this.listImageViewBean = listImageViewBean;
            this.context = context;
        }

        @Override
        public int getCount() {
            return listImageViewBean.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView ima = new ImageView(context);
            ima.setLayoutParams(vl);
            ima.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Source priority is bitmap, then drawable, then url. If none is set, the page stays
            // blank.
            if (listImageViewBean.get(position).bitmap != null) {
                ima.setImageBitmap(listImageViewBean.get(position).bitmap);
            } else if (listImageViewBean.get(position).drawable != null) {
                ima.setImageDrawable(listImageViewBean.get(position).drawable);
            } else if (listImageViewBean.get(position).url != null) {
                String url = listImageViewBean.get(position).url;
                // url is non-null in this branch, so this check only catches an empty string. That
                // value is swapped for a fixed non-empty string, so the load still runs and a
                // failure shows icon_error.
                if (url == null || "".equals(url)) {
                    url = "xab";
                }
                // The image is resized to 600x340 before the ImageView's CENTER_CROP scales it to
                // fill the page.
                Picasso.with(UIUtlis.getContext()).load(url).error(R.drawable.icon_error).resize(600, 340).into(ima);
            }

            container.addView(ima);
            return ima;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
