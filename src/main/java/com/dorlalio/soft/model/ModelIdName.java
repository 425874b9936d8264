/*
 * Pairs an integer id with a display name.
 */
package com.dorlalio.soft.model;

/**  
 * id和名称
 *
 *
 */
public class ModelIdName {
	/**
	 * -1 marks an id not yet set.
	 */
	public int id = -1;
	public String name = "";
	
}
