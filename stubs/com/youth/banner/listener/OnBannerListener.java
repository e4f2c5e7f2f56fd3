package com.youth.banner.listener;

/**
 * Stand-in for the youth banner library's OnBannerListener (the library is not served by any registry):
 * told which slide was tapped, counting from 0.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
