/*
 * Builds the app's file locations on external storage: a vendor folder, then an app folder inside
 * it, then subfolders for image cache, error logs and the logo. Most directory getters create
 * missing folders on every call. The logo getters only build paths; the logo folder is created by
 * PlaceholderImageTask. WebUrls holds fixed asset page URLs.
 */
package com.norberel.eat.global;

import android.os.Environment;

import java.io.File;

/**
 * 文件存储路径相关
 *
 */

public final class StoragePaths {

    /**
     * Both formats take one %s argument, for example "error_" + value + ".txt".
     */
    public static String errorLogFormat = "error_%s.txt";
    public static String logFileFormat = "log_%s.txt";
    // apk文件名
    public static String apkFileName = "eat.apk";

    public interface WebUrls {
        // assets 文件路径
        String couponExplainUrl = String.format("file:///android_asset/web/%s.html", "coupon_explain");
        String userAgreementUrl = String.format("file:///android_asset/web/%s.html", "userAgreement");
        String customerServiceUrl = String.format("file:///android_asset/web/%s.html", "customer/customerService");
        String legalAgreementUrl = String.format("file:///android_asset/web/%s.html", "legalAgreement");

        // 测试页面
        String testUrl = String.format("file:///android_asset/web/%s.html", "test");
    }

    /**
     * 获得缓存目录文件
     *
     * @return 缓存目录文件
     */
    public static File getRootDir() {
        // Uses the shared external storage root; results of mkdirs are not checked, so the
        // returned folder may not exist if creation failed.
        File cacheDir = Environment.getExternalStorageDirectory();
        File vendorFolder = new File(cacheDir, "sampleco");
        if (!vendorFolder.exists()) {
            vendorFolder.mkdirs();
        }
        File eatFolder = new File(vendorFolder, "eat");
        if (!eatFolder.exists()) {
            eatFolder.mkdirs();
        }
        return eatFolder;
    }

    public static String getRootDirPath() {
        return getRootDir().getAbsolutePath();
    }


    public static File getImageCacheDir() {
        File imgFolder = new File(getRootDir(), "imgcache");
        if (!imgFolder.exists()) {
            imgFolder.mkdirs();
        }
        return imgFolder;
    }

    public static File getErrorLogDir() {
        File logFolder = new File(getRootDir(), "elog");
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        return logFolder;
    }

    public static void setApkFileName(String fileName) {
        apkFileName = fileName;
    }

    /**
     * 获取Logo目录文件
     */
    public static File getLogoDir() {
        File logoFolder = new File(getRootDir(), "logo");
		// Unlike the other getters this one does not create the folder; callers must do so before
		// writing into it.
		return logoFolder;
    }

    // logo文件路径
    public static String getShareLogoPath(){
        // Same location as getLogoDir() plus share_logo.png; hasShareLogo checks this exact path.
        return new File(getRootDir(), "logo" + File.separatorChar + "share_logo.png").getAbsolutePath();
    }

    // 是否有logo文件
    public static boolean hasShareLogo(){
        return new File(getRootDir(), "logo" + File.separatorChar + "share_logo.png").exists();
    }
}
