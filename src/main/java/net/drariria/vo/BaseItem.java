package net.drariria.vo;

/**
 * 
 * @Description: 列表元素基类
 * 
 */
public class BaseItem {

	
}
