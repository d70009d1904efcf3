/*
 * A mutable box: value is public and may be replaced or null.
 */
package valdator.commons.utils;

/**
 * Holds one value.
 */
public class Holder<T> {
	public T value;

	public Holder(T value) {
		this.value = value;
	}
}
