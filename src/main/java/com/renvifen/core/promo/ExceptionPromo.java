/*
 * Checked exception used across the promo code; its constructors only pass the message and cause
 * to Exception.
 */
package com.renvifen.core.promo;

public class ExceptionPromo extends Exception {
	public ExceptionPromo() {
		super();
	}
	
	public ExceptionPromo(String detailMessage) {
		super(detailMessage);
	}
	
	public ExceptionPromo(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
