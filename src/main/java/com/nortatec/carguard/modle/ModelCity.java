/*
 * Province or city row model with a numeric id, a name, a type, a parent id and a status.
 */
package com.nortatec.carguard.modle;

public class ModelCity extends Entity {
	private int id;
	private String name;
	private int type;
	private int parentId;
	private int status;

	/**
	 * Replaces Entity's constant 0 with the stored id.
	 */
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
