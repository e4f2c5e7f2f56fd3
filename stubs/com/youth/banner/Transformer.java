package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for the youth banner library's Transformer (the library is not served by any registry):
 * the page animations a Banner can be given. Default is the ViewPager's plain slide.
 */
public class Transformer implements ViewPager.PageTransformer {
    public static final Class<? extends ViewPager.PageTransformer> Default = Transformer.class;

    @Override
    public void transformPage(View page, float position) {
    }
}
