/*
 * Static integer shared across the process; get reads it and set overwrites it.
 */
package search;

public final class IteratorCounter {
	static public int value;

	public static final int get() {
		return value;
	}

	public static final void set(int i) {
		IteratorCounter.value = i;
	}
}
