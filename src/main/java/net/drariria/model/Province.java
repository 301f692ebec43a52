/*
 * Immutable wrapper around a province name, set only through the constructor.
 */
package net.drariria.model;

public class Province {

	private String provinceName;

	public Province(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}

}
