package com.solvetia.server.version1.serverversion1.Exceptions;

/**
 * Class used to throw exceptions if the query code provided
 * by the user is not found in the database
 */
public class IDNotFoundException extends Exception {
    /**
     * Thrown with a caller-supplied message; it carries no code or cause.
     */
    public IDNotFoundException(String message) {
        super(message);
    }
}
