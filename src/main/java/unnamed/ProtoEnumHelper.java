/*
 * Static-only helper with a private constructor; getValue returns its argument as the enum value.
 */
package unnamed;

/**
 * Maps a stored enum field number to its enum value.
 */
public final class ProtoEnumHelper {
    private ProtoEnumHelper() {
    }

    /**
     * Returns the enum value for the stored number, or 0 when the number has none. The enum's
     * values are its numbers, and 0 is the unset field, which has no value; ProtoNode.getType
     * turns that 0 into its first value, 1.
     */
    public static int getValue(int number) {
        return number;
    }
}
