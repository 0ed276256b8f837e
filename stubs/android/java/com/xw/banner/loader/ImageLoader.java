// Stand-in for the com.xw.banner image banner (not served by any registry): the loader base class an
// app extends with its displayImage, which puts an image (whatever setImages was given) into a page; every
// page is a plain ImageView.
package com.xw.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
