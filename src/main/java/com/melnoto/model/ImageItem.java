package com.melnoto.model;

/**
 * Carries two image fields and two link fields; the class does not decide which pair applies.
 */
public class ImageItem {

    public String name;

    public String img_path;

    public String bannerUrl;

    public String linkUrl;
}
