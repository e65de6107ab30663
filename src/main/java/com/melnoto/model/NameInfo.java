package com.melnoto.model;

/**
 * name/num模型
 */
public class NameInfo {

    /**
     * 类型的名称
     */
    public String name;

    /**
     * 图片Id
     */
    public String num;
}
