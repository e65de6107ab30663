/*
 * Gives Volley's ImageLoader a two-level cache: reads try memory first, then disk, copying a disk
 * hit into memory so the next read of that URL skips the file. Writes go to both levels. The
 * holder class creates the single instance on the first getInstance call, which also trims the
 * disk folder.
 */
package com.melnoto.cache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class ImageCacheManager implements ImageLoader.ImageCache {
	private static class SingletonHolder {
        static final ImageCacheManager INSTANCE = new ImageCacheManager();
    }

    public static ImageCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
	
	private DiskImageCache diskCache;
	private MemoryImageCache memoryCache;
	 
	private ImageCacheManager() {
		diskCache = new DiskImageCache();
		memoryCache = new MemoryImageCache();
	}
	 
	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memoryCache.getBitmap(url);
		if (bitmap == null) {
			bitmap = diskCache.loadBitmap(url);
			if (bitmap != null) {
				memoryCache.putBitmap(url, bitmap);
			}
		}
	 
		return bitmap;
	}
	 
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		memoryCache.putBitmap(url, bitmap);
		diskCache.saveBitmap(bitmap, url);
	}
	 
	/**
	 * Skips the disk, so it does no file I/O.
	 */
	public Bitmap getBitmapOnlyMemory(String url) {
		return memoryCache.getBitmap(url);	 
	}
}
