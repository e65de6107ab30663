/*
 * Runnable that either measures or empties two image directories on external storage, and reports
 * each step to a Handler as a Message. run picks its branch from state, which createMessage
 * overwrites with each message's what code: 0 computing, 1 size found, 2 no card, 3 empty, 4
 * clearing, 5 cleared. A run clears only when the previous run ended with code 1. Any other ending
 * makes the next run compute again.
 */
package com.melnoto.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存管理类<br>
 * <ol>
 * <li>计算缓存
 * <li>清除缓存
 * </ol>
 * 
 */
public class CacheManager implements Runnable {

	/**
	 * Holds the what code of the last message sent; only the value 1 switches the next run to
	 * clearing.
	 */
	private int state = 0; // 1：清除缓存，其他：计算缓存

	/** 数字格式化 */
	public static final DecimalFormat sizeFormat = new DecimalFormat("0.##");

	private Handler handler;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 */
	public CacheManager(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {

		if (state != 1) {
			if (FileUtil.isSdCardMounted()) {
				Message msg = createMessage(0, "正在计算..");
				handler.sendMessage(msg);

				long cacheSize = calculateSize(new File(FileUtil
						.getCacheDirPath()));
				cacheSize += calculateSize(new File(FileUtil.getTempDirPath()));
				// A zero total is sent as code 3 rather than 1, so state does not become 1 and the
				// next run computes again instead of clearing.
				if (cacheSize == 0) {
					msg = createMessage(3, "0M");
					handler.sendMessage(msg);
				} else {
					msg = createMessage(1, formatSize(cacheSize).toString());
					handler.sendMessage(msg);
				}
			} else {
				Message msg = createMessage(2, "SD卡不存在！");
				handler.sendMessage(msg);
			}
		} else {
			Message msg = createMessage(4, "正在清除..");
			handler.sendMessage(msg);
			clearCache();
			msg = createMessage(5, "0M");
			handler.sendMessage(msg);
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * 
	 * 功能描述: 创建Message，并记录当前状态
	 * 
	 * @param msgWhat
	 * @param msgObj
	 * @return
	 */
	private Message createMessage(int msgWhat, String msgObj) {
		// Recording the code here is what steers the branch taken by the next run.
		state = msgWhat;
		Message msg = new Message();
		msg.what = msgWhat;
		msg.obj = msgObj;
		return msg;
	}

	/**
	 * 计算文件夹的大小
	 * 
	 * @return
	 */
	public long calculateSize(File dirOrFile) {
		// Sums file lengths depth-first. A missing path gives 0, and so does a plain file, because
		// listFiles returns null for a non-directory.
		long totalSize = 0;
		if (dirOrFile.exists()) {
			File[] files = dirOrFile.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isDirectory()) {
					totalSize += calculateSize(files[i]);
				} else {
					totalSize += files[i].length();
				}
			}
		}
		return totalSize;
	}

	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return
	 */
	public CharSequence formatSize(long size) {
		if (size <= 0) {
			return "0M";
		}

		// Worked example: 1572864 bytes gives 1.5M, 1536 gives 1.5K and 512 gives 512B. sizeFormat
		// keeps at most two decimals, so 3000000 bytes gives 2.86M.
		if (size >= 1024 * 1024) { // 大于1M转成M
			StringBuilder resultBuffer = new StringBuilder(16);
			resultBuffer.append(sizeFormat.format(size / (1024.0 * 1024)));
			resultBuffer.append("M");
			return resultBuffer;
		} else if (size >= 1024) { // 1K < 文件 < 1M
			StringBuilder resultBuffer = new StringBuilder(16);
			resultBuffer.append(sizeFormat.format(size / 1024.0));
			resultBuffer.append("K");
			return resultBuffer;
		}

		// 文件 < 1K
		return size + "B";
	}

	/**
	 * 清除所有子元素
	 * 
	 * @param dir
	 */
	public void clearChildren(File dir) {
		if (dir != null) {
			if (dir.exists() && dir.isDirectory()) {
				File[] children = dir.listFiles();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						deleteRecursive(children[i]);
					}
				}
			}
		}
	}

	/**
	 * 递归删除文件或文件夹
	 * 
	 * @param dir
	 * @return
	 */
	public boolean deleteRecursive(File dir) {
		// Children go first because a directory can only be deleted once it is empty; an absent
		// path counts as success and returns true.
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else if (dir.isDirectory()) {
				File[] children = dir.listFiles();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						deleteRecursive(children[i]);
					}
				}
			}
			return dir.delete();
		}

		return true;
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		clearChildren(new File(FileUtil.getCacheDirPath()));
		clearChildren(new File(FileUtil.getTempDirPath()));
	}

}
