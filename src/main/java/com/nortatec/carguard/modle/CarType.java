/*
 * Car model entry with an id and model text, plus a parser that turns a JSON array of objects into
 * a CarTypeList.
 */
package com.nortatec.carguard.modle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型信息
 *
 */
public class CarType extends Entity{

	private String type;
	
	private int id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Reads "id" and "car" from each object element and skips other elements; missing keys give 0
	 * or an empty string. Returns null for a null array or when no element was an object.
	 */
	public static CarTypeList parse(JSONArray obj){
		if (obj != null) {
			CarTypeList ctl = new CarTypeList();
			List<CarType> typeList = ctl.getCarTypeList();
			int length = obj.length();
			for (int i = 0; i < length; i++)
			{
				JSONObject jobj = obj.optJSONObject(i);
				if (jobj != null) {
					CarType type = new CarType();
					type.setId(jobj.optInt("id"));
					type.setType(jobj.optString("car"));
					typeList.add(type);
				}
			}
			if (typeList.size() > 0) {
				return ctl;
			}
		}
		return null;
	}
}
