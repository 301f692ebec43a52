/*
 * Declares ten private fields but no methods, so other code can reach them only through
 * reflection.
 */
package net.drariria.vo;

public class Img {

	private String headImg;
	
	private String orientHeadImg;

	private String userName;
	
	private String userId;
	
	private String className;
	
	private int postActivityCount;

	private int favsCount;

	private String homeTown;

	private int follwersCount;

	private String individuality;

}
