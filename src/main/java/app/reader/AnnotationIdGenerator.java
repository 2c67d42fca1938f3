package app.reader;

public final class AnnotationIdGenerator {
	/**
	 * Starts at 0. getValue never advances it, so callers must call setValue themselves.
	 */
	public static int value = 0;

	public static final int getValue() {
		return value;
	}

	public static final void setValue(int i) {
		value = i;
	}
}
