/*
 * Marker annotation with no members, kept at runtime so it can be read by reflection.
 */
package com.norberel.common.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Json {
}
