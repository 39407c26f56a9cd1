/*
 * A Glide cache key built from a string id plus another key. Two instances are equal only when
 * both parts are equal, and the disk cache key digests both parts in turn.
 */
package com.norberel.eat.store.widget;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public final class ImageCacheKey implements Key {
	
	private final String id;
	private final Key signature;

	/**
	 * Neither argument may be null, because equals, hashCode and updateDiskCacheKey() dereference both.
	 */
	public ImageCacheKey(String id, Key signature) {
		this.id = id;
		this.signature = signature;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ImageCacheKey other = (ImageCacheKey )o;
		if (!id.equals(other.id)) {
			return false;
		}
		if (!signature.equals(other.signature)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination. For example, id hash 5 and signature hash 7 give
		// 31*5+7 = 162. This agrees with equals because both use the same two fields.
		int result = id.hashCode();

		result = 31 * result + signature.hashCode();

		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
		// The id bytes go in first and the signature's bytes follow. Changing this order or the
		// charset changes every digest, so entries already on disk would no longer be found.
		messageDigest.update(id.getBytes("UTF-8"));
		signature.updateDiskCacheKey(messageDigest);
	}
}
