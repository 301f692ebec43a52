/*
 * Holds one int, sent, which reads 0 until setSent is called.
 */
package net.drariria.vo;

public class SendStatus {

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	private int sent;
}
