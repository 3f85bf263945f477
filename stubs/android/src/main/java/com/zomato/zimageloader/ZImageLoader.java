// Stand-in for the outside image loader com.zomato.zimageloader (not served by any registry): written from this project's callers.
package com.zomato.zimageloader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.List;

/**
 * Loads images into views with Glide. Written in Java so that listeners may declare the causes
 * of a failure as List<Throwable>, MutableList<out Throwable> or List<Throwable?>.
 */
public final class ZImageLoader {

    /**
     * Told when a load starts, completes or fails; always on the main thread. On failure the
     * causes are Glide's root causes, so an HTTP error shows up there as
     * com.bumptech.glide.load.HttpException with its status code.
     */
    public interface ZImageLoadingListener {
        void onLoadingStarted(View view);

        void onLoadingComplete(View view, Bitmap bitmap);

        void onLoadingFailed(View view, Exception e, List<? extends Throwable> causes);
    }

    @Nullable
    private static Application application;
    @Nullable
    private static EventListener eventListener;

    private ZImageLoader() {
    }

    public static void initialise(@Nullable Application application, @NonNull EventListener listener) {
        ZImageLoader.application = application;
        ZImageLoader.eventListener = listener;
    }

    public static void displayImage(@Nullable ImageView imageView, @Nullable Drawable placeholder, @Nullable String url,
                                    int variant, @Nullable ZImageLoadingListener listener) {
        displayImage(imageView, placeholder, url, variant, listener, null, null, false);
    }

    public static void displayImage(@Nullable ImageView imageView, @Nullable Drawable placeholder, @Nullable String url,
                                    int variant, @Nullable ZImageLoadingListener listener, @Nullable String key) {
        displayImage(imageView, placeholder, url, variant, listener, key, null, false);
    }

    public static void displayImage(@Nullable ImageView imageView, @Nullable Drawable placeholder, @Nullable String url,
                                    int variant, @Nullable ZImageLoadingListener listener, @Nullable String key,
                                    @Nullable CrossFadeConfig crossFadeConfig) {
        displayImage(imageView, placeholder, url, variant, listener, key, crossFadeConfig, false);
    }

    /**
     * Loads url (a web address, a content/file URI or a file path) into imageView. key, when
     * given, is the cache key instead of the URL, so a pre-signed URL whose query changes still
     * hits the cache. variant is accepted for the callers and does not change the load.
     */
    public static void displayImage(@Nullable ImageView imageView, @Nullable Drawable placeholder, @Nullable String url,
                                    int variant, @Nullable final ZImageLoadingListener listener, @Nullable String key,
                                    @Nullable CrossFadeConfig crossFadeConfig, boolean skipMemoryCache) {
        if (imageView == null) {
            GlideException missingView = new GlideException("No view to load " + url + " into");
            reportFailure(url, missingView);
            if (listener != null) {
                listener.onLoadingFailed(null, missingView, missingView.getRootCauses());
            }
            return;
        }
        final ImageView view = imageView;
        RequestBuilder<Bitmap> request = Glide.with(view)
                .asBitmap()
                .load(model(url, key))
                .placeholder(placeholder)
                .skipMemoryCache(skipMemoryCache)
                .listener(new LoadListener(view, url, listener));
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // A view that is hidden or not laid out yet has no size for Glide to wait for, so
            // such loads are bounded by the screen instead.
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            request = request.override(metrics.widthPixels, metrics.heightPixels);
        }
        if (crossFadeConfig != null && crossFadeConfig.getEnabled()) {
            request = request.transition(BitmapTransitionOptions.withCrossFade(crossFadeConfig.getDuration()));
        }
        if (listener != null) {
            listener.onLoadingStarted(view);
        }
        request.into(view);
    }

    /**
     * Loads a local image (path or URI) into imageView.
     */
    public static void displayImage(@Nullable ImageView imageView, @Nullable String url, @Nullable Drawable placeholder,
                                    boolean skipMemoryCache) {
        displayImage(imageView, placeholder, url, 0, null, null, null, skipMemoryCache);
    }

    /**
     * Fetches url into the cache, so a later display of it shows at once.
     */
    public static void loadImage(@NonNull Context context, @Nullable String url, @Nullable Drawable placeholder,
                                 @Nullable CrossFadeConfig crossFadeConfig) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .placeholder(placeholder)
                .listener(new LoadListener(null, url, null))
                .preload();
    }

    /**
     * Fetches url and decodes it; blocks, so call it off the main thread. Null when the load
     * fails or the loader was not initialised.
     */
    @Nullable
    public static Bitmap loadBitmap(@NonNull String url) {
        Application context = application;
        if (context == null) {
            return null;
        }
        try {
            return Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            EventListener listener = eventListener;
            if (listener != null) {
                listener.onException(e);
            }
            return null;
        }
    }

    @Nullable
    private static Object model(@Nullable String url, @Nullable final String key) {
        if (url == null || key == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return new GlideUrl(url) {
            @Override
            public String getCacheKey() {
                return key;
            }

            // A fresh address of the same media is another request (Glide would otherwise restart
            // the earlier one on the view); the key still names it in the disk cache.
            @Override
            public boolean equals(Object o) {
                return super.equals(o) && toStringUrl().equals(((GlideUrl) o).toStringUrl());
            }

            @Override
            public int hashCode() {
                return 31 * super.hashCode() + toStringUrl().hashCode();
            }
        };
    }

    private static void reportFailure(@Nullable String url, @Nullable GlideException e) {
        EventListener listener = eventListener;
        if (listener != null) {
            List<Throwable> causes = e != null ? e.getRootCauses() : Collections.<Throwable>emptyList();
            listener.onLoadFailed(String.valueOf(url), e, causes);
        }
    }

    private static final class LoadListener implements RequestListener<Bitmap> {
        @Nullable
        private final View view;
        @Nullable
        private final String url;
        @Nullable
        private final ZImageLoadingListener listener;

        LoadListener(@Nullable View view, @Nullable String url, @Nullable ZImageLoadingListener listener) {
            this.view = view;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Bitmap> target,
                                    boolean isFirstResource) {
            reportFailure(url, e);
            if (listener != null) {
                List<Throwable> causes = e != null ? e.getRootCauses() : Collections.<Throwable>emptyList();
                listener.onLoadingFailed(view, e, causes);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target,
                                       @NonNull DataSource dataSource, boolean isFirstResource) {
            if (listener != null) {
                listener.onLoadingComplete(view, resource);
            }
            return false;
        }
    }
}
