/*
 * Adapts Glide to the UnicornImageLoader interface, using the application context so loads are not
 * bound to an activity's lifecycle. loadImageSync blocks its calling thread until a bitmap is
 * ready, while loadImage delivers the bitmap asynchronously to a listener.
 */
package com.melleria.sdk.plug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import java.util.concurrent.ExecutionException;

/**
 * 七鱼Glide图片加载器
 */
public class GlideImageLoader implements UnicornImageLoader {
    private Context mContext;

    public GlideImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        try {
            return Glide.with(mContext).asBitmap().load(uri).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener imageLoaderListener) {
        try {
            // Non-positive sizes become SIZE_ORIGINAL, so that dimension is loaded at its original
            // size instead of being sized to zero; for example, 0 x 200 keeps the original width
            // and requests a height of 200.
            if (width <= 0) {
                width = Target.SIZE_ORIGINAL;
            }

            if (height <= 0) {
                height = Target.SIZE_ORIGINAL;
            }

            Glide.with(mContext).asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>(width, height) {
                        // Start, failure and clear events are ignored, so after a failed load the
                        // listener is never called.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (imageLoaderListener != null) {
                                imageLoaderListener.onLoadComplete(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
