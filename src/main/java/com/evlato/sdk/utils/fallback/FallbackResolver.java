/*
 * Chains Resolver instances and asks them in array order, so earlier entries take priority,
 * returning the first result that is neither null nor empty.
 */
package com.evlato.sdk.utils.fallback;

import android.text.TextUtils;

public class FallbackResolver implements Resolver {
    private final Resolver[] resolvers;

    public FallbackResolver(Resolver... resolvers) {
        this.resolvers = resolvers;
    }

    // Returns the first non-empty result among the given resolvers.
    @Override
    public String resolve(Object data) {
        if (resolvers == null || resolvers.length == 0) {
            return null;
        }

        // Null entries are skipped. An empty string counts as a miss and passes the turn on. A
        // null or empty array, or misses from every entry, gives null.
        for (Resolver resolver : resolvers) {
            if (resolver != null) {
                String uri = resolver.resolve(data);
                if (!TextUtils.isEmpty(uri)) {
                    return uri;
                }
            }
        }

        return null;
    }
}
