/*
 * Request linking a checkout to an address-book entry; the constructor takes checkoutId first,
 * then addressBookId.
 */
package com.norberel.eat.store.domain;

public class InSaveDeliveryAddr {
	
	public Long addressBookId;
    public Long checkoutId;
	
	public InSaveDeliveryAddr(Long checkoutId, Long addressBookId) {
		this.checkoutId = checkoutId;
        this.addressBookId = addressBookId;
	}

}
