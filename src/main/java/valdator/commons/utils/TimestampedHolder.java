/*
 * Stores a value through Holder and stamps its creation time; compareTo orders instances oldest
 * first.
 */
package valdator.commons.utils;

import java.util.Date;

public class TimestampedHolder<T> extends Holder<T> implements Comparable<TimestampedHolder<?>> {
	public final Date timestamp = new Date();

	public TimestampedHolder(T value) {
		super(value);
	}

	@Override
	public int compareTo(TimestampedHolder<?> o) {
		return timestamp.compareTo(o.timestamp);
	}

}
