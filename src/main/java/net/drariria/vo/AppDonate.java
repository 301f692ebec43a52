/*
 * Wraps one app logo string, given at construction and replaceable through its setter.
 */
package net.drariria.vo;

public class AppDonate {
	
	private String appLogo;

	public String getAppLogo() {
		return appLogo;
	}
	public AppDonate(String appLogo)
	{
		this.appLogo=appLogo;
	}
   
	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

}
