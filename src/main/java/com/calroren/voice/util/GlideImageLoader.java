/*
 * Provides banner slide images to the banner library. createImageView gives each slide a
 * borderless view with rounded corners, and displayImage stretches it and loads a string path into
 * it with Glide, showing the blank banner image first.
 */
package com.calroren.voice.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.xsky.voice.R;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path must be a String. This cast sits outside the try, so any other type throws.
        String str = ((String) path);
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Any exception from the load is swallowed, so the view keeps whatever it already shows.
        try {
            Glide.with(imageView.getContext()).load(str).placeholder(R.mipmap.blank_banner).into(new SimpleTarget<Drawable>() {
                // The placeholder shows while loading and stays when the load fails.
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    imageView.setImageDrawable(placeholder);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(resource);
                }
            }).onLoadFailed(imageView.getResources().getDrawable(R.mipmap.blank_banner));
        } catch (Exception e) {

        }

    }

    @Override
    public ImageView createImageView(Context context) {
        QMUIRadiusImageView qmuiRadiusImageView = new QMUIRadiusImageView(context);
        qmuiRadiusImageView.setBorderWidth(0);
        // The corner radius of 8 dp is converted to pixels for the current screen density.
        qmuiRadiusImageView.setCornerRadius(DensityUtil.dip2px(context, 8));
        return qmuiRadiusImageView;
    }
}
