/*
 * Base for the models; getId always returns 0 here unless a subclass overrides it.
 */
package com.nortatec.carguard.modle;

/**
 * 实体基类: Serializable through Base, so cached lists can be written to the app's files.
 */
public class Entity extends Base {

	public int getId() {
		return 0;
	}
}
