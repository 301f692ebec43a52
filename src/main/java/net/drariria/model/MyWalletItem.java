/*
 * Wallet summary: three income amounts and an in/out count as strings, plus the list of MyWallet
 * entries. It is Serializable with a fixed serialVersionUID of 1L.
 */
package net.drariria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyWalletItem implements Serializable{
	private static final long serialVersionUID = 1L;
	private String totalIncome;
	private String remainIncome;
	private String donateIncome;
	/**
	 * Not derived from resultList, so this count and the list's size can differ.
	 */
	private String inOutCount ;
	private ArrayList<MyWallet> resultList;
	
	public String getTotalIncome() {
		return totalIncome;
	}
	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}
	public String getRemainIncome() {
		return remainIncome;
	}
	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}
	public String getDonateIncome() {
		return donateIncome;
	}
	public void setDonateIncome(String donateIncome) {
		this.donateIncome = donateIncome;
	}
	public String getInOutCount() {
		return inOutCount;
	}
	public void setInOutCount(String inOutCount) {
		this.inOutCount = inOutCount;
	}
	public ArrayList<MyWallet> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<MyWallet> resultList) {
		this.resultList = resultList;
	}
	
}
