package com.quanorix.firebaselib.exception;

/** Why a sign-in failed, as the provider told it. */
public class LoginException extends Exception {

    /**
     * Carries the provider's message as it came, which may be null.
     */
    public LoginException(String message) {
        super(message);
    }
}
