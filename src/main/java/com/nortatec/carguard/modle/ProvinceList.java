/*
 * Holds the Provinces entries built by Provinces.parseToList, added through the live list returned
 * by getCityList.
 */
package com.nortatec.carguard.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载所有省份与城市
 *
 */
public class ProvinceList extends Entity{

	List<Provinces> citys;

	public ProvinceList() {
		citys = new ArrayList<Provinces>();
	}
	
	public List<Provinces> getCityList() {
		return citys;
	}
	
}
