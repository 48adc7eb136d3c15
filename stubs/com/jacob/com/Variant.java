// Stand-in for jacob's Variant: a plain holder of one value.
package com.jacob.com;

public class Variant {
	public static final Variant DEFAULT = new Variant(null);
	final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
