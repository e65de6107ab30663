/*
 * Holds one string value, set by the constructor.
 */
package com.melnoto.config;

public class CartAddedEvent {   

	public String value; 

	public CartAddedEvent(String value) {
		super();
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
