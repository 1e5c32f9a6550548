/*
 * Mutable holder for one value; it stays null until setValue is called.
 */
package com.melrotia.dbms.query;

public final class QueryValue<T> {

    private T value = null;

	public void setValue(final T val) {
		this.value = val;
	}

    public T getValue() { return this.value; }
}
