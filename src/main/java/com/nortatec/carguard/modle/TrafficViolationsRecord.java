/*
 * Violation results for one plate, with province, city, plate number and an ordered list of
 * violations, built from JSON by parse. parse splits the entries by their handled flag and sorts
 * each group newest first by date. It then joins the groups, with unhandled entries ahead of
 * handled ones.
 */
package com.nortatec.carguard.modle;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交通违章的实体类
 */
public class TrafficViolationsRecord implements Serializable {
	/** 省份 **/
	private String province;
	/** 城市 **/
	private String city;
	/** 车牌号 **/
	private String number;

	private List<TrafficViolations> list;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public List<TrafficViolations> getList() {
		return list;
	}

	public void setList(List<TrafficViolations> list) {
		this.list = list;
	}

	public static TrafficViolationsRecord parse(JSONObject obj) {
		TrafficViolationsRecord tvr = null;
		if (obj == null) {
			return tvr;
		}
		tvr = new TrafficViolationsRecord();
		tvr.setProvince(obj.optString("province"));
		tvr.setCity(obj.optString("city"));
		// The plate number comes from the "hphm" key.
		tvr.setNumber(obj.optString("hphm"));
		JSONArray array = obj.optJSONArray("lists");
		if (array != null) {
			List<TrafficViolations> list = new ArrayList<TrafficViolations>();
			List<TrafficViolations> unHandledlist = new ArrayList<TrafficViolations>();
			List<TrafficViolations> handledlist = new ArrayList<TrafficViolations>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jobj = array.optJSONObject(i);
				if (jobj != null) {
					TrafficViolations tv = new TrafficViolations();
					tv.setAct(jobj.optString("act"));
					tv.setArea(jobj.optString("area"));
					tv.setCode(jobj.optString("code"));
					tv.setDate(jobj.optString("date"));
					tv.setFen(jobj.optString("fen"));
					String handled = jobj.optString("handled");
					tv.setHandled(handled);
					tv.setMoney(jobj.optString("money"));
					// Only the exact text "0" counts as unhandled. Any other value, including the
					// empty string from a missing key, goes to the handled group.
					if (handled.equals("0")) {
						unHandledlist.add(tv);
					} else {
						handledlist.add(tv);
					}
				}
			}

			// 时间排序器
			Comparator<TrafficViolations> comparator = new Comparator<TrafficViolations>() {

				@Override
				public int compare(TrafficViolations object1, TrafficViolations object2) {
					// Returns -1 when the first date is later, so sorting puts the newest first;
					// equal dates give 0.
					int rs = 0;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date1 = new Date();
					Date date2 = new Date();
					// A ParseException leaves any date not yet parsed at the moment the comparator
					// created it, so a malformed date sorts as the current time. If the first date
					// fails, the second is not parsed either.
					try {
						date1 = sdf.parse(object1.getDate());
						date2 = sdf.parse(object2.getDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date1.after(date2)) {
						rs = -1;
					} else if (date1.before(date2)) {
						rs = 1;
					}
					return rs;
				}
			};

			if (unHandledlist.size() > 0) {
				Collections.sort(unHandledlist, comparator);
				list.addAll(unHandledlist);
			}

			if (handledlist.size() > 0) {
				Collections.sort(handledlist, comparator);
				list.addAll(handledlist);
			}
			// list stays null, not empty, when there is no "lists" array or it has no object
			// entries.
			if (list.size() > 0) {
				tvr.setList(list);
			}
		}
		return tvr;
	}

}
