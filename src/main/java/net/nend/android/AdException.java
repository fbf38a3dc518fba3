/*
 * Checked exception for ad errors, with a message given directly or taken from an ErrorCode,
 * optionally formatted with extra text.
 */
package net.nend.android;

final class AdException extends Exception {
    AdException() {
    }

    AdException(String message) {
        super(message);
    }

    AdException(ErrorCode errorCode) {
        this(errorCode.getMessage());
    }

    AdException(ErrorCode errorCode, String message) {
        this(errorCode.formatMessage(message));
    }
}
