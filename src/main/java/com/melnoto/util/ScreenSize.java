package com.melnoto.util;

import android.content.res.Resources;

/**
 * Static values shared across the process: the display's size in pixels.
 */
public class ScreenSize {
  private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
  private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }
}
