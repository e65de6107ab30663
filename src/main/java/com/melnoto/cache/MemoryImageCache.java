/*
 * Keeps bitmaps in an LRU cache capped at one eighth of the VM's maximum heap, each weighed by its
 * pixel bytes.
 */
package com.melnoto.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryImageCache {
	private LruCache<String, Bitmap> lruCache;
	 
	public MemoryImageCache() {		 
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = maxMemory / 8;
	 
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
		 
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapByteSize(key, bitmap);
			}
		};
	}
	 
	protected int bitmapByteSize(String key, Bitmap bitmap) {
		
		// Row bytes times height, e.g. 100 rows of 400 bytes weigh 40,000.
		return ((bitmap != null) ? (bitmap.getRowBytes() * bitmap.getHeight()) : 0);
	}
	 
	public Bitmap getBitmap(String key) {
		 
		synchronized (lruCache) {
			
			return lruCache.get(key);
		}
	}
	 
	public void putBitmap(String key, Bitmap bitmap) {
	 
		synchronized (lruCache) {
			
			// An existing entry is kept, not replaced; nesting getBitmap is fine because the lock
			// is reentrant.
			if (getBitmap(key) == null) {
				
				lruCache.put(key, bitmap);
			}
		}
	}
}
