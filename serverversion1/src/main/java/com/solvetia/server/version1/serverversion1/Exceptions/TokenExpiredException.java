/*
 * Checked exception that only wraps the message handed to its constructor.
 */
package com.solvetia.server.version1.serverversion1.Exceptions;

public class TokenExpiredException extends Exception {
    public TokenExpiredException(String message) {
        super(message);
    }
}
