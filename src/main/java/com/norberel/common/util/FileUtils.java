/*
 * Small file and package helpers: external storage state, the recursive size of a file or
 * directory, human-readable size text, appending bytes to a file, and checking whether a package
 * is installed.
 */
package com.norberel.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

public final class FileUtils {
	private final static char separator = File.separatorChar;

	// SDcard状态
	public static boolean isSdCardMounted() {
		final boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		return isMounted;
	}

	/**
	 * 获取文件大小
	 */
	public static long getFileSize(File file) {
		// Directories are summed recursively over their children. A null, missing or unlistable
		// path adds 0.
		long size = 0;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] subFiles = file.listFiles();
				if (subFiles != null) {
					for (File subf : subFiles) {
						size += getFileSize(subf);
					}
				}
			} else {
				size = file.length();
			}
		}
		return size;
	}
	
	/** 
  *  
  * 格式化文件大小 
  *  
  * @param fileSize 文件大小,单位:b
  * @return  返回转换结果 
  */  
 public static String formatFileSize(double fileSize) {  
        DecimalFormat df = new DecimalFormat("0.00");  
        String fileSizeString = "";  
  
        int k = 0;  
        // Divides by 1024 only while the value is strictly larger, so exactly 1024 stays 1024.00B.
        // For example, 1536000 becomes 1500 and then 1.46, giving 1.46MB.
        while (fileSize > 1024d) {
            fileSize = fileSize / 1024d;
            k += 1;  
        }
        // Only four units are covered. A size that needs a fifth division, 1024 GB or more, falls
        // through and returns an empty string.
        switch (k) {
            case 0:
                fileSizeString = df.format(fileSize) + "B";
                break;
            case 1:
                fileSizeString = df.format(fileSize) + "KB";
                break;
            case 2:
                fileSizeString = df.format(fileSize) + "MB";
                break;
            case 3:
                fileSizeString = df.format(fileSize) + "GB";
                break;
        }  
  
            
        return fileSizeString;
  }		

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean writeBytes(File file, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			// Opens in append mode, so bytes are added after any existing content. Returns true
			// only when write and flush both succeed, and the stream is closed either way.
			fos = new FileOutputStream(file, true);
			fos.write(bytes);
			fos.flush();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}
		return false;
	}

	/**
	 * 返回指定包名的app是否安装
	 * 
	 * @return true已安装，false没安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		// Scans every installed package for an exact name match. A null list counts as not
		// installed.
		List<PackageInfo> list = pm.getInstalledPackages(0);

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				PackageInfo pi = list.get(i);
				if (pi.packageName.equals(packageName)) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}
}
