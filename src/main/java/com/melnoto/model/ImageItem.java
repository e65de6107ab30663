package com.melnoto.model;

/**
 * One category: its name, image path, category id (cate_id) and image id (imgid).
 */
public class ImageItem {

    public String name;

    public String img_path;

    public String cate_id;

    public String imgid;
}
