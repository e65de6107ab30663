package com.melnoto.model;

/**
 * All four values are plain strings with no checks; any of them may be null until set.
 */
public class AppInfo {

    public String appId;

    public String appKey;

    public String appSecret;

    public String appUrl;
}
