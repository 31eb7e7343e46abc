/*
 * The checked exception that Option.apply throws, optionally wrapping a cause.
 */
package com.oblato.auth2;

public class OptionException extends Exception {

    public OptionException() {
        super();
    }

    public OptionException(Throwable e) {
        super(e);
    }
}
