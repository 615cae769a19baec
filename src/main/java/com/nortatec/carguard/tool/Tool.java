/*
 * Stateless helpers that use the application context for package queries. The image path decodes
 * files at a reduced size with decode(), scales with optimizeBitmap, and turns pictures sideways
 * with rotateBitmap. It then either saves them as JPEG files or turns them into Base64 JPEG text.
 * Both outputs use JPEG quality 80. Failures come back as null or "" instead of exceptions.
 */
package com.nortatec.carguard.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;

import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.sysconstants.FileStorage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具: 版本、日期、图片.
 */
public class Tool {

	/** 发送图片的最长边. */
	private static final int SEND_MAX = 800;
	/** 列表中小图的最长边. */
	private static final int SMALL_MAX = 200;

	public static String getVersionName() {
		Context context = AppApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives "" instead of an exception.
			return "";
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// True when at least one activity matches with MATCH_DEFAULT_ONLY, which is what
		// startActivity needs for an implicit intent.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** yyyy-MM-dd HH:mm:ss. */
	public static String dateFormat(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(millis);
	}

	public static boolean isHttpUrl(String url) {
		// Only checks that the text starts with "http", so "https" addresses also pass.
		return url != null && url.indexOf("http") == 0;
	}

	public static String optNotNullString(JSONObject json, String name) {
		// A missing key and a JSON null value both give "".
		if (json == null || json.isNull(name)) {
			return "";
		}
		return json.optString(name, "");
	}

	/** 存为 JPEG 到应用目录, 失败时返回 null. */
	public static File saveMyBitmap(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), FileStorage.ARECORD_NAME);
		// The result of mkdirs is not checked. A directory that cannot be made shows up as an
		// exception when the file is opened.
		dir.mkdirs();
		// The current time in milliseconds keeps the file names of successive saves apart.
		File file = new File(dir, "send_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file;
		} catch (Exception e) {
			DebugLog.loge("saveMyBitmap: " + e);
			return null;
		}
	}

	private static Bitmap decode(String path, int max) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this first pass reads only the width and height into
		// options. It decodes no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// sample doubles while halving once more would still leave the longest side at or above
		// max. For a 3264-pixel side and max 800: 3264/2 = 1632 gives 2, 3264/4 = 816 gives 4, and
		// 3264/8 = 408 stops. The decode then comes out at about 816.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Second pass: the real decode, taken at the chosen power-of-two sample size.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按发送尺寸读取图片文件. */
	public static Bitmap compressBitmap(String path) {
		return decode(path, SEND_MAX);
	}

	/** 读取小图, 失败时返回 null. */
	public static Bitmap buildSmallBitma4File(String path) {
		return decode(path, SMALL_MAX);
	}

	/** 读取整张图片, 失败时返回 null. */
	public static Bitmap buildBitma4File(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 缩放到 width x height 之内 (保持比例), 返回新图. */
	public static Bitmap optimizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// The smaller of the two ratios keeps the whole picture inside the box. A 1000x500 picture
		// in 200x200 uses 0.2 and becomes 200x100. Ratios above 1 enlarge the picture.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Math.max(1, …) keeps each side at least one pixel, so a very thin picture still gives a
		// valid bitmap.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** 缩放到最长边为 max, 返回新图. */
	public static Bitmap optimizeBitmap(Bitmap bitmap, int max) {
		return optimizeBitmap(bitmap, max, max);
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP leaves out line breaks, so the text fits on one line. buildBitma4Base64 decodes
		// it with DEFAULT, which also accepts it.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 失败时返回 null. */
	public static Bitmap buildBitma4Base64(String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not an image. Bad Base64 throws, and
			// that is caught below.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** 横图转为竖图显示; null 原样返回. */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		// Portrait and square pictures are returned as the same object. Only wider-than-tall ones
		// are copied.
		if (bitmap == null || bitmap.getWidth() <= bitmap.getHeight()) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// postRotate(90) turns the picture a quarter turn clockwise, so a landscape picture
		// becomes portrait.
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
