/*
 * Holds one sale attribute as strings plus a priority and sorts by attributePriority in ascending
 * order. Equality and hashing use attributeId, attributeName and attributeValue only, so priority
 * never affects them.
 */
package com.norberel.eat.store.domain;

public class SaleAttribute implements Comparable {
    public String attributeId;
    public String attributeName;
    public String attributeValue;
    public Integer attributePriority;
    
    
	/**
	 * Compares priorities with Integer.compareTo; a null priority on either side, or an argument
	 * that is not a SaleAttribute, throws.
	 */
	@Override
	public int compareTo(Object o) {
		SaleAttribute sa = (SaleAttribute)o;
		return this.attributePriority.compareTo(sa.attributePriority);
	}



	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SaleAttribute that = (SaleAttribute) o;

		if (attributeId != null ? !attributeId.equals(that.attributeId) : that.attributeId != null)
			return false;
		if (attributeName != null ? !attributeName.equals(that.attributeName) : that.attributeName != null)
			return false;
		return attributeValue != null ? attributeValue.equals(that.attributeValue) : that.attributeValue == null;
	}

	@Override
	public int hashCode() {
		int result = attributeId != null ? attributeId.hashCode() : 0;
		result = 31 * result + (attributeName != null ? attributeName.hashCode() : 0);
		result = 31 * result + (attributeValue != null ? attributeValue.hashCode() : 0);
		return result;
	}
}
