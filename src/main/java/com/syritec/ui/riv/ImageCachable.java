package com.syritec.ui.riv;

import android.graphics.Bitmap;

/**
 * Receives what AsyncImageLoader loaded for url; bitmap is null when every source failed.
 */
public interface ImageCachable {
	void onImageLoaded(Bitmap bitmap, String url);
}
