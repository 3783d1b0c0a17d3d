package com.iss.net.http;

/**
 * Stands in for the in-house library's network request exception (com.iss.net.http): a request
 * that did not reach the server or got no answer.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
