package com.elrevia.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a picture from a URL into an ImageView off the UI thread, showing a placeholder
 * meanwhile and keeping it when the load fails.
 */
public class Class_ImageLoader {
    private Context context;

    public Class_ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Call on the UI thread. The placeholder shows at once; the bitmap replaces it when the
     * download succeeds. Never throws.
     */
    public void DisplayImage(String url, int placeholderResId, ImageView view) {
        if (view == null) {
            return;
        }
        try {
            view.setImageResource(placeholderResId);
            if (url == null || url.trim().equals("")) {
                return;
            }
            Picasso.with(context)
                    .load(url)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
