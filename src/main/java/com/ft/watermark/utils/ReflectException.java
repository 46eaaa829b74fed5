/*
 * Unchecked exception wrapping a cause, optionally with a message, so callers need not declare it.
 */
package com.ft.watermark.utils;

public class ReflectException extends RuntimeException {

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
