// Working replacement for Shutterbug's FetchableImageView, which no reachable registry serves:
// it shows the placeholder, fetches the URL on a background thread, decodes the bitmap and shows
// it on the main thread, then tells the listener.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private FetchableImageViewListener listener;
    private String currentUrl;

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(String url, int placeholderDrawableId) {
        setImageResource(placeholderDrawableId);
        fetch(url);
    }

    public void setImage(String url, Drawable placeholderDrawable) {
        setImageDrawable(placeholderDrawable);
        fetch(url);
    }

    /** A resource shown in place of the image also drops the fetch still under way. */
    @Override
    public void setImageResource(int resId) {
        currentUrl = null;
        super.setImageResource(resId);
    }

    private void fetch(final String url) {
        currentUrl = url;
        // Every call downloads again on a new thread with no cache, unlike Shutterbug, which
        // caches fetched images.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap fetched = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may have been given another URL meanwhile.
                        if (!url.equals(currentUrl)) {
                            return;
                        }
                        if (fetched == null) {
                            if (listener != null) {
                                listener.onImageFailure(url);
                            }
                            return;
                        }
                        setImageBitmap(fetched);
                        if (listener != null) {
                            listener.onImageFetched(fetched, url);
                        }
                    }
                });
            }
        }).start();
    }
}
