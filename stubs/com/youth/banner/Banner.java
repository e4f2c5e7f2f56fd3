package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the youth banner library's Banner view (the library is not served by any registry):
 * pages the given images with their titles and dots over the bottom edge, turns the page every delay
 * while auto-play is on, and reports the tapped slide. Only the style the app uses (5: dots and title
 * inside) is drawn.
 */
public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final TextView title;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ImageLoader loader;
    private OnBannerListener listener;
    private boolean autoPlay = true;
    private int delay = 2000;

    /**
     * A touch does not pause this timer in the stub, whereas the library's Banner stops auto-play
     * while a finger is down and starts it again on release.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // In this stub the last slide jumps back across all pages to the first through
                // (current + 1) % size; the library's Banner builds an extra copy of the end
                // slides on each side, so its loop runs on without that jump.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            }
            handler.postDelayed(this, delay);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x88000000);
        bar.setPadding(16, 8, 16, 8);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine();
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(dots, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setBannerStyle(int style) {
    }

    public void setImageLoader(ImageLoader imageLoader) {
        loader = imageLoader;
    }

    public void update(List<?> imageUrls, List<String> titles) {
        images = imageUrls;
        this.titles = titles;
        start();
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
    }

    public void setDelayTime(int delayTime) {
        delay = delayTime;
    }

    /** The dots always follow the title in the bar (style 5), so the gravity changes nothing here. */
    public void setIndicatorGravity(int type) {
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Builds the slides and dots from the last lists given, then starts auto-play. */
    public void start() {
        dots.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            dot.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(14, 14);
            lp.leftMargin = 8;
            dots.addView(dot, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (loader != null) {
                    loader.displayImage(getContext(), images.get(position), iv);
                }
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(position);
                        }
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        select(0);
        handler.removeCallbacks(next);
        if (autoPlay) {
            handler.postDelayed(next, delay);
        }
    }

    private void select(int position) {
        title.setText(position < titles.size() ? titles.get(position) : "");
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }
}
