package com.iss.base.exception;

/**
 * Stands in for the in-house library's server exception (com.iss.base.exception): the server
 * answered with an HTTP error.
 */
public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
