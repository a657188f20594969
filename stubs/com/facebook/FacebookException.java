package com.facebook;

/** Stand-in for Facebook's error of a request. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
