/*
 * Checked exception that the bookmarking clients throw, carrying either a status message or an
 * underlying cause.
 */
package com.oblato.friendapis;

public class ApiException extends java.lang.Exception {

    public ApiException() {
        super();
    }
    
    public ApiException(String message) {
        super(message);
    }
    
    public ApiException(Throwable throwable) {
        super(throwable);
    }
    
}
