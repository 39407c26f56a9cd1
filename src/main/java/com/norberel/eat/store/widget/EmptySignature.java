/*
 * A stateless singleton Glide cache key that adds no bytes to the disk cache key and, since equals
 * is not overridden, matches only itself.
 */
package com.norberel.eat.store.widget;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public final class EmptySignature implements Key {
	
	private static final EmptySignature INSTANCE = new EmptySignature();
	
	public static EmptySignature getInstance() {
		return INSTANCE;
	}

	private EmptySignature() {
		super();
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
		//noop
	}
}
