package com.melnoto.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图用的图片控件
 */
public class ImageUtil {

	/**
	 * 创建一个显示网络图片的 ImageView。图片由 Universal Image Loader 加载，
	 * 所以调用前要先初始化 ImageLoader（轮播页面在 initImageLoader 里完成）。
	 */
	public static ImageView createImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
