/*
 * Loads bitmaps by URL off the UI thread through a memory cache and a disk cache, and hands each
 * result back to the ImageCachable that asked for it. The first getInstance call creates the
 * single loader, whose constructor builds both static caches that all requests share. loadImage
 * starts an ImageLoadTask per request; its background step looks in memory, then on disk,
 * downloads on a miss, stores the bitmap, and its UI-thread step calls onImageLoaded with the
 * bitmap and its URL. Each cache is accessed inside a synchronized block on that cache because
 * several tasks can run at once.
 */
package com.syritec.ui.riv;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.syritec.common.FileUtils;
import com.syritec.ui.cache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AsyncImageLoader {
	private static AsyncImageLoader instance = null;
	/**
	 * Upper bound for the memory cache, 5 MiB in bytes.
	 */
	private static final int DEFAULT_MEMORY_CACHE_SIZE = 5 * 1024 * 1024;
	/**
	 * Byte limit handed to the disk cache when it is opened.
	 */
	private static final int DISK_MAX_SIZE = 32 * 1024 * 1024;
	private static LruCache<String, Bitmap> imageMemCache = null;
	private static DiskLruCache         imageDiskCache = null;
	/**
	 * Filled in by the constructor; stays 0 until the first getInstance call.
	 */
	private static int MEM_MAX_SIZE	= 0;

	/**
	 * The caches are only created by the constructor, so this must be called before any
	 * ImageLoadTask runs.
	 */
	public static AsyncImageLoader getInstance() {
		if (instance == null) {
		    instance = new AsyncImageLoader();
        }
		return instance;
	}

    private AsyncImageLoader() {
        // Memory cache size in bytes: an eighth of the VM's max memory, at most the default size.

        MEM_MAX_SIZE = (int) Math.min(DEFAULT_MEMORY_CACHE_SIZE, Runtime.getRuntime().maxMemory()/8);

        imageMemCache = new LruCache<String, Bitmap>(MEM_MAX_SIZE) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                notifyEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return getBitmapSize(key, bitmap);
            }

            protected int getBitmapSize(String key, Bitmap bitmap) {
                return ImageHelper.getByteCount(bitmap);
            }

            protected void notifyEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Forwards to the base LruCache behaviour.
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        // Every later disk access checks this for null, so loads fall back to memory and network
        // when no disk cache is open.
        imageDiskCache = DiskLruCache.openCache(new File(FileUtils.getTempFilePath()), DISK_MAX_SIZE);
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadImage(ImageCachable imageView, String url) {
		// A null URL starts no task, so the callback is never called for it.
		if (url != null) {
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            // The thread pool lets several images load in parallel; on older releases plain
            // execute is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, imageView);
            } else {
                imageLoadTask.execute(url, imageView);
            }
		}
	}

    private static Bitmap loadImageFromUrl(String url) {
        Bitmap loadBitmap = null;
        InputStream is = null;
        try {
            URL m = new URL(url);
            URLConnection conn = m.openConnection();
            // Only the connect phase is limited to 5 seconds; reading uses the connection's
            // default.
            conn.setConnectTimeout(5000);
            conn.connect();

            is = conn.getInputStream();
            // getContentLength reports -1 when the length is unknown, which falls into the first
            // branch.
            int length = conn.getContentLength();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Thresholds are in KiB: below 50 KiB full size, below 300 KiB halved, below 800 KiB
            // quartered, below 1 MiB an eighth, else 10; e.g. 100 KiB gives inSampleSize 2, a
            // quarter of the pixels.
            if (length < 20 << 10) {
                options.inSampleSize = 1;
            } else if (length < 50 << 10) {
                options.inSampleSize = 1;
            } else if (length < 300 << 10) {
                options.inSampleSize = 2;
            } else if (length < 800 << 10) {
                options.inSampleSize = 4;
            } else if (length < 1024 << 10 ) {
                options.inSampleSize = 8;
            } else {
                options.inSampleSize = 10;
            }

            loadBitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            // After running out of memory the whole memory cache is dropped and null is returned.
            imageMemCache.evictAll();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return loadBitmap;
    }

    /**
     * Raw AsyncTask: params[0] is the URL string and params[1] the ImageCachable.
     */
    class ImageLoadTask extends AsyncTask {
        private String url;
        private ImageCachable cachable;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((Bitmap) result);
        }

        private ImageLoadTask() {}

        protected Bitmap loadBitmap(Object[] params) {
            // Stored in fields so deliverResult can read them after the background step.
            url = (String) params[0];
            cachable = (ImageCachable)params[1];

            Bitmap bitmap = null;

            synchronized(imageMemCache) {
                bitmap = imageMemCache.get(url);
            }

            // Checked after memory; a disk entry, when present, replaces the memory result.
            if (imageDiskCache != null) {
                synchronized(imageDiskCache) {
                    if (imageDiskCache.containsKey(url)) {
                        bitmap = imageDiskCache.get(url);
                    }
                }
            }

            // The network is used only when neither cache produced a bitmap.
            if (bitmap == null) {
                bitmap = loadImageFromUrl(url);
            }

            if(bitmap != null) {
                synchronized(imageMemCache) {
                    // Adds only when absent, so an entry a parallel task stored first is kept.
                    if (imageMemCache.get(url) == null) {
                        imageMemCache.put(url, bitmap);
                    }
                }

                if (imageDiskCache != null) {
                    synchronized(imageDiskCache) {
                        // Every non-null bitmap is written to disk, including ones that came from
                        // a cache.
                        imageDiskCache.put(url, bitmap);
                    }
                }
            }

            return bitmap;
        }

        protected void deliverResult(Bitmap bitmap) {
            // Runs on the UI thread through onPostExecute; the bitmap is null when loading failed,
            // and the URL lets the receiver match the result to its request.
            cachable.onImageLoaded(bitmap, url);
        }
    }
}
