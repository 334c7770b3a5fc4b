// Stand-in for the Qiyu customer-service SDK (not served here): hears a loaded image.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);
}
