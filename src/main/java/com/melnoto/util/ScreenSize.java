package com.melnoto.util;

/**
 * Static values shared across the process. An unset field reads as 0.
 */
public class ScreenSize {
  private static int screenWidth;
  private static int screenHeight;

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }
}
