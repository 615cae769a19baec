/*
 * Holds CarType entries, filled in place through the live list returned by the getter.
 */
package com.nortatec.carguard.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型
 *
 */
public class CarTypeList extends Entity{

	List<CarType> list;

	public CarTypeList() {
		list = new ArrayList<CarType>();
	}
	
	public List<CarType> getCarTypeList() {
		return list;
	}
	
}
