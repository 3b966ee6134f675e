/*
 * Loads an image from a url or a local path into an ImageView through Glide, with the request tied
 * to the given context.
 */
package com.zenderen.floattube.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    /**
     * Loads an image url (or a local video file's path) into the view with Glide.
     */
    public static void load(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }
}
