package com.nortatec.carguard.sysconstants;

import android.os.Environment;

/**
 * 存储卡上的目录.
 */
public class FileStorage {

	/** 存储卡下的应用目录名. */
	public static final String ARECORD_NAME = "carguard";
	/** 数据库目录, 接在存储卡目录后 (前后带 "/"). */
	public static final String ARECORD_DB_DIR = "/" + ARECORD_NAME + "/db/";
	/** 图片缓存目录 (绝对路径, 以 "/" 结尾). */
	public static final String PICTURE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/"
			+ ARECORD_NAME + "/picture/";
}
