/*
 * Paged list of product entries, with -1 marking an absent id.
 */
package com.norberel.eat.store.domain;

public class OutProductListData extends MultiPage<ProductListChildData> {

	/**空ID*/
	public static final long INVALID_ID = -1;

}
