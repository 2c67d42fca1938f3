/*
 * A bare public static integer that starts at zero and has no accessors.
 */
package app.reader;

/**
 * Integer holder
 */
public final class TimelineIdSequence {
	public static int value;
}
