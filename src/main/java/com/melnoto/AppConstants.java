package com.melnoto;

/**
 * 自定义控件读取的属性
 */
public final class AppConstants {

	public static final class Styleable {

		/**
		 * TitleIndicator 用 obtainStyledAttributes 读取的属性，按下标：
		 * 0、1 未读取；2 标题文字颜色；3 文字大小；4 选中时的文字大小（同一属性，即与 3 相同）；
		 * 5 指示线粗细；6 指示线颜色；7 指示线离底边的距离。
		 */
		public static final int[] TitleIndicator = {
				android.R.attr.typeface,
				android.R.attr.textStyle,
				android.R.attr.textColor,
				android.R.attr.textSize,
				android.R.attr.textSize,
				android.R.attr.strokeWidth,
				android.R.attr.strokeColor,
				android.R.attr.paddingBottom
		};
	}
}
