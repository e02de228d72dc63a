/*
 * Stand-in for the arity library (org.javia.arity), which no package registry serves here.
 * Thrown by Symbols.eval for input that is not a well-formed expression.
 */
package org.javia.arity;

public class SyntaxException extends Exception {

    public SyntaxException(String message) {
        super(message);
    }
}
