/*
 * Holds an image resource id with its caption and attached data text. It is built all at once by
 * the three-argument constructor, or field by field through the setters.
 */
package com.nortatec.carguard.modle;

/**
 * 实体图片图标类
 * 
 */
public class IconMode {
	/** image资源id **/
	private int imageSrcId;
	/** 图标所标识的说明**/
	private String iconString;
	/** 图标所标识的数据**/
	private String data;
	public IconMode( int imageSrcId, String iconString,String data) {
		super();
		this.imageSrcId = imageSrcId;
		this.iconString = iconString;
		this.data = data;
	}
	/**
	 * Leaves imageSrcId at 0 and both strings null until they are set.
	 */
	public IconMode() {
		
	}
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getImageSrcId() {
		return imageSrcId;
	}
	public void setImageSrcId(int imageSrcId) {
		this.imageSrcId = imageSrcId;
	}
	public String getIconString() {
		return iconString;
	}
	public void setIconString(String iconString) {
		this.iconString = iconString;
	}
}
