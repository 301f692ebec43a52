/*
 * Wraps a single ack string with a getter and setter.
 */
package net.drariria.vo;

public class Common {

	private String ack;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

}
