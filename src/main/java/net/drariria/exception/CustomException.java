package net.drariria.exception;

import android.util.Log;

/**
 * 
 * 自定义异常
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 错误消息
	 * @param msg
	 */
	public CustomException(String msg){
		super(msg);
		Log.i("CustomException", msg);
	}
	
	/**
	 * 错误消息和异常
	 * @param msg
	 * @param t
	 */
	public CustomException(String msg,Throwable t){
		super(msg,t);
		Log.i("CustomException", msg+"-"+t);
	}
}
