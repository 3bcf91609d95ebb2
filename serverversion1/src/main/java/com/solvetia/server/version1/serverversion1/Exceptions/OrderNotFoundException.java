/*
 * Checked exception that only carries the message given by the caller.
 */
package com.solvetia.server.version1.serverversion1.Exceptions;

public class OrderNotFoundException extends Exception{
    public OrderNotFoundException(String message) {
        super(message);
    }
}
