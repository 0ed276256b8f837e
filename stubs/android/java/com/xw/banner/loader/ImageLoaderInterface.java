// Stand-in for the com.xw.banner image banner (not served by any registry): how the banner makes a page
// view and puts an image (whatever setImages was given) into it.
package com.xw.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
