/*
 * Reports a checksum mismatch. Its message shows the expected and then the actual value as decimal
 * longs, in that order.
 */
package com.wellerix.migration.cma.master.commons.exceptions;

public class ChecksumMismatchException  extends ApiException {

    public ChecksumMismatchException(long expectedChecksum, long checksum) {
        super("Checksum mismatch! Excepted: %d, Actual: %d".formatted(expectedChecksum, checksum));
    }
}
