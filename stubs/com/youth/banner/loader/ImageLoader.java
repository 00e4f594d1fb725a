/*
 * Replacement for the banner library's image loader base (no registry serves it): a banner asks
 * its loader for an ImageView per page and to show a page's image in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
