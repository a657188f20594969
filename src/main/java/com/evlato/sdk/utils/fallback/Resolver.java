package com.evlato.sdk.utils.fallback;

/**
 * Gives an answer for the data, or null / "" for none.
 */
public interface Resolver {
    /**
     * Callers must treat both null and "" as no answer.
     */
    String resolve(Object data);
}
