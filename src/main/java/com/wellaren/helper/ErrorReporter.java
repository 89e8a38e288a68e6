/*
 * Sends caught exceptions to logcat with their stack trace, under one fixed tag.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Logs the exception under the tag "ErrorReporter". */
    public static void report(Throwable e) {
        Log.e("ErrorReporter", String.valueOf(e), e);
    }
}
