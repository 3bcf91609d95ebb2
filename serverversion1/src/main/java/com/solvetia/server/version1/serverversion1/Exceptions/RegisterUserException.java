/*
 * Checked exception that carries a caller-supplied message and nothing else.
 */
package com.solvetia.server.version1.serverversion1.Exceptions;

public class RegisterUserException extends Exception {
    public RegisterUserException(String message) {
        super(message);
    }
}
