/*
 * Stand-in for the in-house library's server error (com.iss.base.exception.ServerException):
 * thrown when the server answers with an error.
 */
package com.iss.base.exception;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
