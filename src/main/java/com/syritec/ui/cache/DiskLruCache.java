/*
 * Keeps compressed bitmaps as files in one directory and tracks them in an access-ordered map from
 * encoded key to file path, so the map's first entry is always the least recently used. put writes
 * the file and then evicts the oldest entries while the entry count or total byte size exceeds its
 * limit. get and containsKey consult the map and otherwise adopt a matching file already on disk,
 * which lets a new instance rebuild its index lazily from an earlier run. Every public key first
 * becomes Base64 of its UTF-8 bytes, and all map and counter updates happen under the map's lock.
 */
package com.syritec.ui.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache on disk. Each key is Base64 of its UTF-8 bytes and names a file "cache_<key>", with
 * '/' written as '_', in the cache directory. The map holds key to path in least recently used
 * order.
 */
public class DiskLruCache {
  
  private static final String TAG = "DiskLruCache";

  // Default cache limits
  private static final int MAX_CACHE_ITEM_SIZE = 1024;
  /**
   * Byte limit used only until the constructor replaces it with the caller's maximum.
   */
  private static final long DEFAULT_CACHE_SIZE = 1024 * 1024 * 16;// 16M
  private static final int INITIAL_CAPACITY   = 32;
  private static final float LOAD_FACTOR      = 0.75f;
  /**
   * Caps evictions per put, so a cache far over its limits shrinks over several puts rather than
   * all at once.
   */
  private static final int MAX_REMOVALS       = 4;
  
  private static final String CACHE_FILENAME_PREFIX = "cache_";
  private static final int IO_BUFFER_SIZE = 8 * 1024;
  
  private static final boolean DEBUG = false;
  
  private final File mCacheDir;
  private int cacheSize = 0;
  /**
   * Running total of file sizes added minus those evicted; files adopted from disk are counted
   * when adopted.
   */
  private int cacheByteSize = 0;
  private final int maxCacheItemSize = MAX_CACHE_ITEM_SIZE;
  private long maxCacheByteSize = DEFAULT_CACHE_SIZE;
  
  private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
  private int mCompressQuality = 80;
  
  // key存放的是Base64编码后的key
  // , value存放的是当前文件的路径
  private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(
      new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));
  
  /**
   * Creates the directory if needed and returns null unless it is a writable directory whose
   * usable space is strictly greater than maxByteSize; e.g. 16 MB requested with exactly 16 MB
   * free returns null.
   */
  public static DiskLruCache openCache(File cacheDir, long maxByteSize) {
      if (!cacheDir.exists() && !cacheDir.mkdirs()) {
          Log.e(TAG, "ERROR: Cannot create dir " + cacheDir.toString() + "!!!");
      }
      if (cacheDir.isDirectory() && cacheDir.canWrite() && getUsableSpace(cacheDir) > maxByteSize) {
          Log.i(TAG, "cacheDir :" + cacheDir.toString());
          return new DiskLruCache(cacheDir, maxByteSize);
      }
      return null;
  }
  
  private DiskLruCache(File cacheDir, long maxByteSize) {
      mCacheDir = cacheDir;
      maxCacheByteSize = maxByteSize;
  }
  
  public void put(String key, Bitmap bitmap) {
      try {
          // Encoding turns any string into file-name characters; '/' is handled later by
          // createFilePath.
          key = new String(Base64.encode(key.getBytes("UTF-8")));
      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      synchronized (mLinkedHashMap) {
          // An existing key is left as is: the bitmap is not rewritten, and only this get
          // refreshes its recency.
          if (mLinkedHashMap.get(key) == null) {
              try {
                  final String path = createFilePath(mCacheDir, key);
                  
                  // The entry is indexed only after compress reports success, and eviction runs
                  // right after so the new file is counted.
                  if (writeBitmapToFile(bitmap, path)) {
                      put(key, path);
                      flushCache();
                  }
              } catch (FileNotFoundException e) {
                  Log.e(TAG, "Error in put: " + e.getMessage());
              } catch (IOException e) {
                  Log.e(TAG, "Error in put: " + e.getMessage());
              }
          }
      }
  }
  
  private void put(String key, String path) {
      mLinkedHashMap.put(key, path);
      cacheSize = mLinkedHashMap.size();
      cacheByteSize += new File(path).length();
  }
  
  private void flushCache() {
      Map.Entry<String, String> eldestEntry;
      File eldestFile;
      long eldestFileSize;
      int count = 0;

      while (count < MAX_REMOVALS && (cacheSize > MAX_CACHE_ITEM_SIZE || cacheByteSize > maxCacheByteSize)) {
          // The iterator's first entry is the least recently accessed because the map was built
          // with accessOrder true.
          eldestEntry = mLinkedHashMap.entrySet().iterator().next();
          eldestFile = new File(eldestEntry.getValue());
          // Length is read before deletion, since a deleted file reports 0.
          eldestFileSize = eldestFile.length();
          mLinkedHashMap.remove(eldestEntry.getKey());
          eldestFile.delete();
          cacheSize = mLinkedHashMap.size();
          cacheByteSize -= eldestFileSize;
          count++;
          if (DEBUG)
              Log.d(TAG, "Flushing cache, key: " + eldestEntry.getKey());
      }
  }
  
  public Bitmap get(String key) {
      try {
          key = new String(Base64.encode(key.getBytes("UTF-8")));
      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      synchronized (mLinkedHashMap) {
          try {
              // This lookup also moves the entry to the most recent end of the access order.
              String file = mLinkedHashMap.get(key);
              if (file != null) {
                  return BitmapFactory.decodeFile(file);
              } else {
                  final String path = createFilePath(mCacheDir, key);

                  File cacheFile = new File(path);
                  // A file left by an earlier instance is adopted into the map and counters before
                  // decoding.
                  if (cacheFile.exists()) {
                      put(key, path);
                      return BitmapFactory.decodeFile(path);
                  }
              }
          } catch (Exception e) {
              e.printStackTrace();
          } catch (OutOfMemoryError error) {
              error.printStackTrace();
          }
          return null;
      }
  }
  
  public boolean containsKey(String key) {
      try {
          key = new String(Base64.encode(key.getBytes("UTF-8")));
      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      synchronized (mLinkedHashMap) {
          // containsKey does not count as an access, so a hit here leaves the eviction order
          // unchanged.
          if (mLinkedHashMap.containsKey(key)) {
              return true;
          } else {
              String path = createFilePath(mCacheDir, key);
              File cacheFile = new File(path);
              if (cacheFile.exists()) {
                  put(key, path);
                  return true;
              }
          }
          return false;
      }
  }
  
  public void clearCache() {
      synchronized (mLinkedHashMap) {
          DiskLruCache.clearCache(mCacheDir);
          mLinkedHashMap.clear();
          cacheSize = 0;
          cacheByteSize = 0;
      }
  }
  
  public static void clearCache(Context context, String uniqueName) {
      File cacheDir = getDiskCacheDir(context, uniqueName);
      clearCache(cacheDir);
  }
  
  /**
   * Deletes only files starting with "cache_". A missing directory has nothing to delete.
   */
  private static void clearCache(File cacheDir) {
      File[] files = cacheDir.listFiles(cacheFileFilter);
      if (files == null) {
          return;
      }
      for (int i = 0; i < files.length; i++) {
          files[i].delete();
      }
  }
  
  public static File getDiskCacheDir(Context context, String uniqueName) {
      // check sdcard
      String cachePath;
      // isExternalStorageRemovable always returns true, so this picks the external cache directory
      // exactly when external storage is mounted and otherwise falls back to the internal cache.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
          cachePath = getExternalCacheDir(context).getPath();
      } else {
          cachePath = context.getCacheDir().getPath();
      }
      return new File(cachePath + File.separator + uniqueName);
  }
  
  private final static FilenameFilter cacheFileFilter = new FilenameFilter() {
      
      @Override
      public boolean accept(File dir, String filename) {
          return filename.startsWith(CACHE_FILENAME_PREFIX);
      }
  };

  public static String createFilePath(File parentFile, String key) {
      // Base64 may hold '/', which would name a subdirectory; '_' is outside its alphabet.
      return parentFile.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + key.replace('/', '_');
  }
  public String createFilePath(String key) {
      return createFilePath(mCacheDir, key);
  }
  public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
      mCompressFormat = compressFormat;
      mCompressQuality = quality;
  }
  private boolean writeBitmapToFile(Bitmap bitmap, String path) throws IOException, FileNotFoundException {
      if (bitmap == null) {
          return false;
      }
      OutputStream out = null;
      try {
          out = new BufferedOutputStream(new FileOutputStream(path), IO_BUFFER_SIZE);
          // Returns compress's result; the stream is closed in finally on both success and
          // failure.
          return bitmap.compress(mCompressFormat, mCompressQuality, out);
      } finally {
          if (out != null) {
              out.close();
          }
      }
  }
  /**
   * Check how much usable space is available at a given path.
   *
   * @param path The path to check
   * @return The space available in bytes
   */
  private static long getUsableSpace(File path) {
      StatFs stats = new StatFs(path.getPath());
      // Cast to long before multiplying so large volumes do not overflow int; e.g. 4096-byte
      // blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
      return (long) stats.getBlockSize() * stats.getAvailableBlocks();
  }
  // External storage is always treated as removable.
  private static boolean isExternalStorageRemovable() {
      return true;
  }
  private static boolean hasExternalCacheDir() {
      // Context.getExternalCacheDir exists from API level 8 onward; older versions build the
      // conventional path by hand.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
  }
  /**
   * Get the external app cache directory.
   *
   * @param context The context to use
   * @return The external cache dir
   */
  private static File getExternalCacheDir(Context context) {
      if (hasExternalCacheDir()) {
          return context.getExternalCacheDir();
      }
      final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
      return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
  }
}
