/*
 * Stand-in for the in-house library's HTTP request failure (com.iss.net.http.RequestException):
 * thrown when a request to the server cannot be made or answered.
 */
package com.iss.net.http;

public class RequestException extends Exception {

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
