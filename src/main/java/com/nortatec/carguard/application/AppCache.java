/*
 * Keeps the province list, the car type list and each user's saved cars as serialized files in the
 * app's files directory, one file per key. The getters and setters all go through save and load,
 * which are synchronized on the single instance, so reads and writes of these files never
 * interleave. Failures are logged and swallowed: a failed save is silent, and a missing or
 * unreadable file loads as null.
 */
package com.nortatec.carguard.application;

import com.nortatec.carguard.modle.CarTypeList;
import com.nortatec.carguard.modle.ProvinceList;
import com.nortatec.carguard.modle.TrafficCarList;
import com.nortatec.carguard.tool.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 城市列表、号牌种类和每个用户保存的车辆, 序列化在应用的文件目录里, 重启后仍在.
 */
public class AppCache {

	private static final String CITY_LIST = "cache_city_list";
	private static final String CAR_TYPE_LIST = "cache_car_type_list";
	/**
	 * Prefix only: the user id is appended, so user "42" maps to the file cache_traffic_cars_42.
	 */
	private static final String TRAFFIC_CARS = "cache_traffic_cars_";

	private static AppCache instance;

	/**
	 * Lazily creates the one shared instance; synchronized so two threads cannot both create it.
	 */
	public static synchronized AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	public void saveCityList(ProvinceList list) {
		save(CITY_LIST, list);
	}

	public ProvinceList getCityList() {
		return (ProvinceList) load(CITY_LIST);
	}

	public void saveCarTypeList(CarTypeList list) {
		save(CAR_TYPE_LIST, list);
	}

	public CarTypeList getCarTypeList() {
		return (CarTypeList) load(CAR_TYPE_LIST);
	}

	/** 该用户保存的车辆, 没有时为 null. */
	public TrafficCarList getTrafficCarList(String userid) {
		return (TrafficCarList) load(TRAFFIC_CARS + userid);
	}

	public void saveTrafficCarList(TrafficCarList list, String userid) {
		save(TRAFFIC_CARS + userid, list);
	}

	private static File file(String name) {
		// Needs the application context to be available before any cache call.
		return new File(AppApplication.getAppContext().getFilesDir(), name);
	}

	private synchronized void save(String name, Serializable value) {
		File file = file(name);
		// Saving null deletes the file, so the next load returns null.
		if (value == null) {
			file.delete();
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			DebugLog.loge("AppCache", "save " + name + ": " + e);
		}
	}

	private synchronized Object load(String name) {
		File file = file(name);
		// A missing file is the normal empty case and never opens a stream.
		if (!file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception e) {
			DebugLog.loge("AppCache", "load " + name + ": " + e);
			return null;
		}
	}
}
