/*
 * Static image utilities: building a numbered image URL on a server, computing a bitmap's memory
 * size from its dimensions and pixel config, and downloading and decoding a bitmap with a
 * downsample factor chosen from the reported content length. The byte count is the size measure
 * AsyncImageLoader's memory cache uses.
 */
package com.syritec.ui.riv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageHelper {
    private static final String TAG = "ImageHelper";

    public static String getImageUrl(String serverAddress, int index) {
        // Indexes wrap at 50, e.g. 73 gives "23.jpg"; a negative index gives a negative remainder
        // such as "-3.jpg".
        return "http://" + serverAddress + "/" + index % 50 + ".jpg";
    }

    public static int getByteCount(Bitmap bitmap) {
        // Bytes per pixel by config; unknown configs count as 4
        int units = bitmap.getWidth() * bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        units *= config == Bitmap.Config.ARGB_8888 ? 4 :
                config == Bitmap.Config.ALPHA_8 ? 1 :
                        config == Bitmap.Config.ARGB_4444 ? 2 :
                                config == Bitmap.Config.RGB_565 ? 2 : 4;
        return units;
    }

    public static Bitmap loadImageFromUrl(String imageUrl) {
        Bitmap loadBitmap = null;
        InputStream is = null;
        try {
            URL m = new URL(imageUrl);
            URLConnection conn = m.openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();

            is = conn.getInputStream();
            int length = conn.getContentLength();

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Steps differ from AsyncImageLoader: e.g. 30 KiB gives 2 and 100 KiB gives 4; an
            // unknown length of -1 gives 1.
            if (length < 20 << 10) {
                options.inSampleSize = 1;
            } else if (length < 50 << 10) {
                options.inSampleSize = 2;
            } else if (length < 300 << 10) {
                options.inSampleSize = 4;
            } else if (length < 800 << 10) {
                options.inSampleSize = 6;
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
            // Returns null after a failed decode; there is no cache to clear here.
            System.gc();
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
}
