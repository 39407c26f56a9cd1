/*
 * Lazily created, process-wide holder for the current store, the current address, its id and
 * whether the user chose it; LocationUpdater.saveStoreAndAddr writes it.
 */
package com.norberel.eat.location.state;

import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.UserAddr;

public final class LocationStore {

	private static LocationStore ins = null;

	public static synchronized LocationStore getInstance() {
		if (ins == null) {
			ins = new LocationStore();
		}

		return ins;
	}

	public OutStoreInfo				store;
	public UserAddr					addr;
	public long addrId;
	public boolean addrSelected;
 
	public boolean hasAddrId() {
		return addrId != -1 && addrId != 0;
	}
}
