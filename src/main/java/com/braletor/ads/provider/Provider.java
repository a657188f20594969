package com.braletor.ads.provider;

/**
 * A store of ad data keyed by the values the caller passes.
 */
public interface Provider<T> {

    /**
     * The number and meaning of the arguments depend on the implementation.
     */
    void insert(Object... obj);

    T query(Object... obj);

    void clear();
}
