// Stand-in for the platform type com.melvaza.livesite.layout.exception.NoSuchElementException: a grid layout has no element with the id asked for
package com.melvaza.livesite.layout.exception;

public class NoSuchElementException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoSuchElementException(String message) {
        super(message);
    }
}
