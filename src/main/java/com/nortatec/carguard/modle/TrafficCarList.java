/*
 * Holds TrafficQueryCar entries, filled in place through the live list returned by getCarList.
 */
package com.nortatec.carguard.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于存储车辆信息
 */
public class TrafficCarList extends Entity {

	List<TrafficQueryCar> citys;

	public TrafficCarList() {
		citys = new ArrayList<TrafficQueryCar>();
	}

	public List<TrafficQueryCar> getCarList() {
		return citys;
	}

}
