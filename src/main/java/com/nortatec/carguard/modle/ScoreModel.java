/*
 * Score list entry with an address and a score, both kept as unparsed strings.
 */
package com.nortatec.carguard.modle;

public class ScoreModel extends Entity {
	private String address;
	private String score;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
