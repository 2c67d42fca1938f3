package app.reader;

/**
 * Holder for a long
 */
public final class LongHolder {
	/**
	 * Shared mutable global, starting at 0L, with no accessors or synchronization.
	 */
	public static long value;
}
