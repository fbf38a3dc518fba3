package net.nend.android;

/**
 * Stand-in for the nend SDK's package-private ErrorCode (not served), needed by AdSwitcherView and
 * AdException.
 */
enum ErrorCode {
    ERR_HTTP_REQUEST("Failed to http request.");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    String getMessage() {
        return message;
    }

    String formatMessage(String detail) {
        return message + " " + detail;
    }
}
