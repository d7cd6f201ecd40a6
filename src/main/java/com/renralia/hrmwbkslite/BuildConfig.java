package com.renralia.hrmwbkslite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renralia.hrmwbkslite";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "24.12.16";

    public static final String fakepostid = "hbr404";
    public static final String tvLink = "https://app.example/tv";
    public static final String holinessTvLink = "https://app.example/tv";
    public static final String appIcon = "https://storage.example/app_icon.jpg";
    public static final String defaultImageOnShortsVideo = "https://storage.example/shorts_default.png";
    public static final String dummyImage = "https://imageref404.jpg";
}
