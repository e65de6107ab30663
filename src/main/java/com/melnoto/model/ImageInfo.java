/*
 * Serializable holder for one image path, read either through the public field or its getter and
 * setter.
 */
package com.melnoto.model;

import java.io.Serializable;

/**
 * 图片信息实体
 * 单张图片
 */
public class ImageInfo implements Serializable {

    /**
     *  图片地址
     */
    public String img_path;

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

}
