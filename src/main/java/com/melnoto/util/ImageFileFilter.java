/*
 * Decides whether a file name is an image by its extension, .jpg, .jpeg or .png in any letter
 * case.
 */
package com.melnoto.util;

/**
 * 按扩展名判断是否是图片文件
 */
public class ImageFileFilter {

	public static boolean isImageFile(String fileName) {
		String name = fileName.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
	}
}
