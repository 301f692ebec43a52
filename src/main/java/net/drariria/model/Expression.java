/*
 * Immutable pairing of a drawable resource id with the text code that stands for it; both are
 * fixed at construction.
 */
package net.drariria.model;

public class Expression {

	private int drableId;
	private String code;

	public Expression(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}

	public String getCode() {
		return code;
	}

}
