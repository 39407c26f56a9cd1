/*
 * Holds one specification as a plain name and value string pair.
 */
package com.norberel.eat.store.domain;

public class Specification {
    public String speName;
    public String speValue;
}
