/*
 * Static integer shared process-wide; nextId returns it without advancing it, and setNextId
 * overwrites it.
 */
package app.reader;

public final class LayerIdGenerator {
	public static int value = 0;

	public static final int nextId() {
		return value;
	}

	public static final void setNextId(int i) {
		value = i;
	}
}
