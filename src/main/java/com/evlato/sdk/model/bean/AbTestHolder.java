package com.evlato.sdk.model.bean;

/**
 * A result posted on the bus: a code and a message (AB-test versions, third-account login, third
 * pay). setResult keeps the result and its text as the message.
 */
public class AbTestHolder<T> {
    private int code;
    private String message;
    private T result;

    public AbTestHolder() {
    }

    public AbTestHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Overwrites the message with the result's text. A null result gives the message "null".
     */
    public void setResult(T result) {
        this.result = result;
        this.message = String.valueOf(result);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
