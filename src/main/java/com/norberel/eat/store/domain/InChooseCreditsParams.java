/*
 * Request holding a single checkout id, set at construction and never changed here.
 */
package com.norberel.eat.store.domain;

public class InChooseCreditsParams {

	public long checkoutId;
	public InChooseCreditsParams(long checkoutId) {
		this.checkoutId = checkoutId;
	}
}
