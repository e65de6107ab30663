package com.melnoto.model;

import java.io.Serializable;

/**
 * 网页信息：标题和地址
 * Serializable so it can travel in the "webinfo" extra.
 */
public class WebInfo implements Serializable {

    public String webtitle;

    public String weburl;
}
