/*
 * Serializable base type holding two shared string constants.
 */
package com.nortatec.carguard.modle;

import java.io.Serializable;

public abstract class Base implements Serializable
{
	public static final String NODE_ROOT = "CarCube";
	public static final String UTF8 = "UTF-8";
}
