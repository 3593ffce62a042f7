package com.management.bestspace.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows a local video's thumbnail in an ImageView. The frame is decoded off the UI thread; the
 * default drawable shows meanwhile and stays when no frame can be had.
 */
public class LocalImageLoader {

    private final int mDefaultDrawable;
    /** Decoded thumbnails by path, kept when the loader is made with cache true. */
    private final LruCache<String, Bitmap> mCache;

    public LocalImageLoader(Context context, int defaultDrawable, boolean cache) {
        mDefaultDrawable = defaultDrawable;
        mCache = cache ? new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        } : null;
    }

    public void load(String path, ImageView imageView) {
        // A recycled row may be bound again before its earlier decode ends: the view remembers the
        // path it now shows (keyed by the default drawable's id, leaving the plain tag to Glide).
        imageView.setTag(mDefaultDrawable, path);
        Bitmap bitmap = mCache != null ? mCache.get(path) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(mDefaultDrawable);
        new ThumbnailTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        ThumbnailTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (Exception e) {
                Logcat.e("LocalImageLoader", "thumbnail " + path + " : " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) return;
            if (mCache != null) mCache.put(path, bitmap);
            if (path.equals(imageView.getTag(mDefaultDrawable))) imageView.setImageBitmap(bitmap);
        }
    }
}
