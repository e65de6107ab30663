/*
 * Takes a one-time snapshot of the total and available bytes of the file system that holds a path,
 * using StatFs; the figures do not change after construction.
 */
package com.fentenix.device;

import android.os.StatFs;

import java.io.File;

public final class DiskSpace {
	private File path;
	private long availableBytes;
	private long totalBytes;

	public static DiskSpace forPath(File file) {
		DiskSpace space = new DiskSpace();
		space.path = file;
		try {
			// Block size times block count gives the byte totals, for example 4096 * 1000 =
			// 4,096,000; any failure, including a null file, sets both totals to 0.
			StatFs statfs = new StatFs(file.getAbsolutePath());
			long blockSize = statfs.getBlockSize();
			long totalBlocks = statfs.getBlockCount();
			long availableBlocks = statfs.getAvailableBlocks();
			space.totalBytes = (blockSize * totalBlocks);
			space.availableBytes = (blockSize * availableBlocks);
		} catch (Exception e) {
			space.availableBytes = 0L;
			space.totalBytes = 0L;
		}
		return space;
	}

	public final long getAvailableBytes() {
		return this.availableBytes;
	}

	public final String toString() {
		return String.format("[%s : %d / %d]", path == null ? "NULL" : path.getAbsolutePath(), availableBytes, totalBytes);
	}
}
