/*
 * Holds one withdrawal record as strings: modify time, amount, bank name, bank account and Alipay
 * account. Each field is declared just above its own accessors.
 */
package net.drariria.vo;

public class DrawHistory {

	private String modifyTime;

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	private String money;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	private String bankName;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * Both account fields are independent, and nothing here requires exactly one to be set.
	 */
	private String bankAcount;

	public String getBankAcount() {
		return bankAcount;
	}

	public void setBankAcount(String bankAcount) {
		this.bankAcount = bankAcount;
	}

	private String alipayAcount;

	public String getAlipayAcount() {
		return alipayAcount;
	}

	public void setAlipayAcount(String alipayAcount) {
		this.alipayAcount = alipayAcount;
	}

}
