/*
 * Province entry with its key, name and city list, plus parsers that build it from JSON.
 * parseToList walks each key of a top-level object, parses the object under it with parse, and
 * tags the result with that key. parse reads the name and the "citys" array into City objects,
 * with their plate-rule numbers read as ints.
 */
package com.nortatec.carguard.modle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省份实体
 *
 */
public class Provinces extends Entity{
	
	/**
	 * 该名称用于存储 BR, BJ,等  其具体对应该省份
	 */
	private String key;
	
	/**
	 * 省份名字 
	 */
	private String province;
	/**
	 * 该省份所拥有的的城市列表
	 */
	private List<City> citys;
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}

	/**
	 * 将所有省份和其下的城市信息整合为  ProvinceList 实体
	 * @param obj
	 * @return
	 */
	public static ProvinceList parseToList(JSONObject obj) {
		if (obj != null) {
			ProvinceList proList = new ProvinceList();
			List<Provinces> provinceList = proList.getCityList();

			Iterator<String> it = obj.keys();
			while (it.hasNext()) {
				String key = it.next();
				// A key whose value is not an object hands null to parse, which returns null, so
				// that key is skipped.
				JSONObject jobj = obj.optJSONObject(key);
				Provinces pro = Provinces.parse(jobj);
				if (pro != null) {
					pro.setKey(key);
					provinceList.add(pro);
				}
			}
			// Returns null rather than an empty list when no province was parsed.
			if (provinceList.size() > 0) {
				return proList;
			}
		}
		return null;
	}

	/**
	 * 将某个省份的所有信息和其下的城市信息整合为Provinces 实体
	 * @param obj
	 * @return
	 */
	public static Provinces parse(JSONObject obj) {
		Provinces province = null;
		if (obj != null) {
			province = new Provinces();
			// A missing "province" key gives an empty name, not null.
			province.setProvince(obj.optString("province"));
			JSONArray array = obj.optJSONArray("citys");
			if (array != null) {
				List<City> cityList = new ArrayList<City>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jobj = array.optJSONObject(i);
					if (jobj != null) {
						City city = new City();
						city.setCityCode(jobj.optString("city_code"));
						city.setName(jobj.optString("city_name"));
						// 三大类车牌规则
						city.setClassa(jobj.optInt("classa"));
						city.setClassNo(jobj.optInt("classno"));
						city.setEngine(jobj.optInt("engine"));
						city.setEngineNo(jobj.optInt("engineno"));
						city.setRegist(jobj.optInt("regist"));
						city.setRegistNo(jobj.optInt("registno"));
						cityList.add(city);
					}
				}
				// citys stays null, not empty, when the array is missing or has no object
				// elements, so callers must check for null.
				if (cityList.size() > 0) {
					province.setCitys(cityList);
				}
			}
		}
		return province;
	}

}
