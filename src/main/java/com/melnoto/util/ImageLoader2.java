/*
 * Loads image files from disk into Bitmaps reduced toward a maximum width and height, and keeps
 * decoded results in a memory-bounded LRU cache keyed by file path. display asks loadBitmap for a
 * cached bitmap. On a miss it shows a placeholder while a two-thread pool decodes the file, and
 * the result comes back through LoadCallback on the handler's thread, where it is applied only if
 * the ImageView's tag still equals the path.
 */
package com.melnoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.melnoto.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {
  private LruCache<String, Bitmap> cache;
  private ExecutorService executorService = Executors.newFixedThreadPool(2);
  private int maxWidth;
  private int maxHeight;
  /**
   * Bound to the Looper of the thread that builds the loader, so callbacks run there; building it
   * on the main thread lets them touch views.
   */
  private Handler handler = new Handler();

  public ImageLoader2(int maxWidth, int maxHeight) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    // The limit is one eighth of the heap in bytes, and sizeOf also counts bytes, so a 256 MB heap
    // gives a 32 MB cache.
    int cacheSize = maxMemory / 8;
    cache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
      }

      protected int bitmapSize(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
      }
    };
  }

  public interface LoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
  }

  /**
   * Returns the cached bitmap on a hit; on a miss it returns null at once and delivers the decoded
   * bitmap later through callback.
   */
  private Bitmap loadBitmap(final int sampleSize, final String path, final LoadCallback callback) {
    Bitmap bitmap = null;
    if (cache.get(path) != null) {
      bitmap = cache.get(path);
    } else {
      executorService.submit(new Runnable() {
        @Override
        public void run() {
          final Bitmap bitmap;
          try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            int bmpWidth = opt.outWidth;
            int bmpHeight = opt.outHeight;
            // Zero bounds mean the file could not be read as an image; the task returns without
            // calling back, so the placeholder stays.
            if (bmpWidth == 0 || bmpHeight == 0) {
              return;
            }

            // Scale down further when the longer side exceeds its limit
            opt.inSampleSize = sampleSize;
            if (bmpWidth > bmpHeight) {
              if (bmpWidth > maxWidth) {
                // Integer division scales the caller's sample size, so sampleSize 1, maxWidth 400
                // and a 1600×900 file give 1 × 1600 / 400 = 4, while a 700-pixel width gives 1.
                opt.inSampleSize *= bmpWidth / maxWidth;
              }
            } else if (bmpHeight > maxHeight) {
              opt.inSampleSize *= bmpHeight / maxHeight;
            }

            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, opt);
            cache.put(path, bitmap);

            handler.post(new Runnable() {
              @Override
              public void run() {
                callback.onBitmapLoaded(bitmap);
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }

    return bitmap;
  }

  /**
   * Precondition: the caller sets imageView's tag to path first, because both the immediate and
   * the delayed result compare the tag with path.
   */
  public void display(int sampleSize, final String path, final ImageView imageView) {
    Bitmap bitmap = loadBitmap(sampleSize, path, new LoadCallback() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap) {
        // A view reused for another path since the request started keeps its new image.
        if (imageView.getTag().equals(path)) {
          if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
          } else {
            imageView.setImageResource(R.drawable.empty_photo);
          }
        }
      }
    });

    if (bitmap != null) {
      if (imageView.getTag().equals(path)) {
        imageView.setImageBitmap(bitmap);
      }
    } else {
      imageView.setImageResource(R.drawable.empty_photo);
    }
  }
}
