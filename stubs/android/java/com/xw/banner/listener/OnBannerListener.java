// Stand-in for the com.xw.banner image banner (not served by any registry): the page click listener.
package com.xw.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
