/*
 * Stores bitmaps as files named by the md5 of their URL plus ".cach" in the folder
 * FileUtil.getCacheDirPath gives. The constructor trims that folder before any use. loadBitmap
 * decodes a file, deletes it if decoding fails and refreshes its modified time if it works.
 * Trimming deletes the oldest files by that time, so recently read images tend to stay. saveBitmap
 * writes a file only when none exists for the URL and at least 10 MB of external storage is free.
 */
package com.melnoto.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.melnoto.util.BitmapUtil;
import com.melnoto.util.FileUtil;
import com.melnoto.util.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskImageCache{

	public DiskImageCache(){
		trimCache(getCacheDirectory());
	}
	
	public Bitmap loadBitmap(String url) {
		// Built the same way as in hasFile and saveBitmap, so each URL maps to exactly one file.
		String path = getCacheDirectory() + "/" + buildFileName(url);
		File file = new File(path);
		if (!file.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 普通解码格式是ARGB8888，即每个像素占32位。
															// 四个通道RGBA，每个通道各8位。
															// 一个RGB_565，即每个通道各占5,6,5位

		options.inPurgeable = true; // 同时设置Options里面的inPurgeable和inInputShareable两个字段为true
		options.inInputShareable = true;

		// A file that fails to decode is deleted so the next load misses instead of failing again;
		// a hit is touched so trimming treats it as newest.
		Bitmap bitmap = BitmapUtil.decodeBitmap(path);
		if (null == bitmap) {
			file.delete();
		} else {
			touchFile(path);
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null) {

		} else{
			// A URL already on disk is never rewritten, and nothing is saved below 10 MB free,
			// e.g. with 9 MB available the bitmap stays memory-only.
			if(!hasFile(url) && 10 <= getAvailableSpaceMb()){
				String filename = buildFileName(url);
				String path = getCacheDirectory();
				File dir = new File(path);
				if (!dir.exists())
					dir.mkdir();
				File file = new File(path + "/" + filename);
				try {
					file.createNewFile();
					OutputStream outStream = new FileOutputStream(file);
					
					// PNG is lossless, so the saved file keeps every pixel.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
				} catch (FileNotFoundException e) {
					Log.w("-----ImageFileCache-----", "FileNotFoundException");
				} catch (IOException e) {
					Log.w("-----ImageFileCache-----", "IOException");
				}
			}
		}
	}

	private boolean hasFile(String url){
		String filename = buildFileName(url);
		String path = getCacheDirectory();
		String newPath = path + "/" + filename;
		File imageFile = new File(newPath);
		
		return imageFile.exists();
	}
	
	private boolean trimCache(String dir) {
		boolean bRet = false;
		File dirFile = new File(dir);
		File[] files = dirFile.listFiles();
		if (null == files) {
			bRet = true;
		} else {
			if (android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED)){
				int totalSize = 0;

				for (int i = 0; i < files.length; i++) {
					if(files[i].getName().contains(".cach")){
						totalSize+=files[i].length();
					}
				}
				
				// Trims when ".cach" files total over 10 MB (10,485,760 bytes) or free space is
				// under 10 MB; removeFactor truncates, e.g. 12 files give 0.4*12+1 = 5.8, so 5.
				if (totalSize > 10 * 1024 * 1024 || 10 > getAvailableSpaceMb()) {
					int removeFactor = (int) (0.4 * files.length + 1);
					// Ascending modified time puts the oldest files first, so the loop below
					// deletes from the oldest end.
					Arrays.sort(files, new LastModifiedComparator());					
					
					// removeFactor counts every file but only ".cach" files are deleted, so fewer
					// may actually go; an empty folder has nothing to remove.
					for (int i = 0; i < removeFactor && i < files.length; i++) {
						if(files[i].getName().contains(".cach")){
							files[i].delete();							
						}
					}
				}
				// True only when the folder can't be listed or more than 10 MB stay free after
				// trimming; an unmounted card leaves it false.
				if (getAvailableSpaceMb() > 10)
					bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * The parameter holds a full file path, as loadBitmap passes it, not a URL.
	 */
	public void touchFile(String url){
		File file = new File(url);
		file.setLastModified(System.currentTimeMillis());
	}
	
	private int getAvailableSpaceMb() {
		final StatFs stats = new StatFs(Environment
				.getExternalStorageDirectory().getPath());
		// Available blocks times block size in MB, truncated, e.g. 2,621,440 blocks of 4096 bytes
		// give 10240.
		double sdFreeMB = ((double) stats.getAvailableBlocks() * (double)stats
				.getBlockSize()) / (1024 * 1024);
		
		return (int)sdFreeMB;
	}

	private String buildFileName(String url) {		
		return TextUtil.md5(url) + ".cach";
	}

	private String getCacheDirectory(){
		return FileUtil.getCacheDirPath();
	}
	
	//日期比较
	private class LastModifiedComparator implements Comparator {
		@Override
		public int compare(Object file1, Object file2) {
			return compareModified((File)file1,(File)file2);
		}
		
		public  int compareModified(File f1,File f2){
			return (f1.lastModified() > f2.lastModified()) ?1:
				((f1.lastModified() == f2.lastModified())?0:-1);
		}		
	}
	
}
