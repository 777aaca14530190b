/*
 * Derives a local cache file name for a network URL from the URL's MD5 hex digest plus a
 * cleaned-up extension, tests whether that file already exists, and reports the external storage
 * path and its free bytes. The directory chosen depends on whether NewAdCtrl.mAct is set.
 */
package com.lansalix.adstatistics;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HTTPLocalStorage {
	private static final String TAG = "LocalStorage";

	public static String TMP_INNER_PATH = "/tmp/";
	public static String TMP_FILE_PATH = TMP_INNER_PATH + "tmp/";

	/**
	 * Yields 32 hex digits: "%2x" pads a byte with a space, so 5 gives " 5" and then "05" after
	 * the replace, while -1 prints unsigned as "ff".
	 */
	private static String getMD5DigestString(String value) {
		byte[] digest;
		String result = null;
		try {
			digest = MessageDigest.getInstance("MD5").digest(value.getBytes());
			if (digest.length > 0) {
				result = new String();
				for (int i = 0; i < digest.length; i++) {
					result += String.format("%2x", digest[i]);
				}
				result = result.replace(' ', '0');
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null name makes new File throw; the catch turns that into a null result.
	 */
	public static String getLocalPictureFullPathOfTheURLIfExist(String url) {
		String inforFilePath = null;
		try {
			String localName = getNetFileLocalFullName(url);
			if (new File(localName).exists()) {
				inforFilePath = localName;
			}
		} catch (Exception e) {
		}
		return inforFilePath;
	}

	public static String getNetFileLocalFullName(String netFileURL) {
		String localFilePath = null;
		// Returns null unless the URL is over 7 characters with a '.' past index 0.
		if (netFileURL != null && netFileURL.length() > 7 && netFileURL.lastIndexOf('.') > 0) {
			File file = Environment.getExternalStorageDirectory();

			String extName = "";
			if (netFileURL.lastIndexOf('/') <= netFileURL.lastIndexOf('.')
					&& (netFileURL.length() - netFileURL.lastIndexOf('.')) <= 5) {
				extName = netFileURL.substring(netFileURL.lastIndexOf('.')); 
			} else {
				extName = ".unknow";
			}

			if (extName.equalsIgnoreCase(".jpg")
					|| extName.equalsIgnoreCase(".jpeg")
					|| extName.equalsIgnoreCase(".png")) {
				extName = ".til";
			}

			// The free space is only queried; the file goes to the cache or data directory either way
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				getAvailableStore(file.getAbsolutePath());
			}

			// Uses the external cache directory of NewAdCtrl.mAct when set, else the system data
			// directory.
			if ( NewAdCtrl.mAct!=null ){
				localFilePath = NewAdCtrl.mAct.getExternalCacheDir().getAbsolutePath() + "/"
						+ getMD5DigestString(netFileURL) + extName;
			}else{
				localFilePath = Environment.getDataDirectory().getAbsolutePath() + "/"
						+ getMD5DigestString(netFileURL) + extName;
			}
		}
		return localFilePath;
	}
	
	public static String getNetFileLocalTempName(String netFileURL) {
		// Appends "tmp" straight after the extension, so ".til" becomes ".tiltmp".
		return getNetFileLocalFullName( netFileURL)+"tmp";
	}

	/**
	 * 获取SD卡路径
	 */
	public static String getExternalStoragePath() {
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()); // 判断sd卡是否存在
		if (sdCardExist
				&& Environment.getExternalStorageDirectory().canWrite()) { // External storage exists and is writable
			String internal = Environment.getExternalStorageDirectory()
					.getPath(); // Get external storage path.
			return internal;
		} 
		return null;
	}

	/**
	 * Available blocks times block size, e.g. 1000 blocks of 4096 bytes give 4096000.
	 */
	public static long getAvailableStore(String filePath) {
		// 取得sdcard文件路径
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		long blocSize = statFs.getBlockSize();
		// 获取BLOCK数量
		long totalBlocks = statFs.getBlockCount();
		// 可使用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();

		return (availaBlock * blocSize);
	}
}
