/*
 * Downloads an image into the picture cache directory. The file is named after the URL's last path
 * segment, and a non-empty cached file is returned without any network access.
 */
package com.nortatec.carguard.network;

import android.net.Uri;

import com.nortatec.carguard.sysconstants.FileStorage;
import com.nortatec.carguard.tool.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到图片缓存目录 (阻塞, 在后台线程调用).
 */
public class DownloadImageUtil {

	/** 返回缓存的文件, 失败时返回 null. */
	public static File downloadImage(String url) {
		File dir = new File(FileStorage.PICTURE_CACHE_DIR);
		dir.mkdirs();
		// A URL ending in /img/car.jpg is cached as car.jpg, so two URLs with the same last
		// segment share one file.
		String name = url == null ? null : Uri.parse(url).getLastPathSegment();
		if (name == null) {
			return null;
		}
		File file = new File(dir, name);
		// A zero-length file is treated as absent and downloaded again.
		if (file.isFile() && file.length() > 0) {
			return file;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			DebugLog.loge("downloadImage " + url + ": " + e);
			// Removes a partly written file so a later call does not return it.
			file.delete();
			return null;
		}
	}
}
