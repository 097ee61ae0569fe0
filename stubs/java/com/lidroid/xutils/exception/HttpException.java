/*
 * Stand-in for xUtils 2's HttpException: the HTTP status of a failed request, or 0 when the
 * connection itself failed.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    @Override
    public String toString() {
        return "HttpException " + exceptionCode + ": " + getMessage();
    }
}
