package com.google.protobuf;

/**
 * Wraps byte arrays into ByteStrings without copying them; the array must not be modified
 * afterwards.
 */
public final class Proto2Utils {

    public static ByteString unsafeByteString(byte[] array) {
        // Null and empty arrays both yield the shared EMPTY instance, never a wrapper.
        if (array == null || array.length <= 0) {
            return ByteString.EMPTY;
        }
        return ByteString.wrap(array);
    }

    private Proto2Utils() {
    }
}
