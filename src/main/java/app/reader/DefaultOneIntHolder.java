package app.reader;

/**
 * Integer holder that starts at 1
 */
public final class DefaultOneIntHolder {
	/**
	 * Shared mutable global starting at 1; nothing synchronizes access to it.
	 */
	public static int value = 1;

	public static final int getValue() {
		return value;
	}

	public static final void setValue(int i) {
		value = i;
	}
}
