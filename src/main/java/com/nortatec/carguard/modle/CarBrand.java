/*
 * Car brand entry: a name and a letter string, with plain getters and setters and no checks.
 */
package com.nortatec.carguard.modle;

public class CarBrand extends Entity {
	private String name;
	private String letter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
