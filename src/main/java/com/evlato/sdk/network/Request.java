/*
 * Describes one POST for NetworkChecker, which reads the package-private fields directly. Requests
 * are made only through RequestBuilder, which starts from the URL; key, body and headers are
 * optional. The body defaults to "{}", and a null key means no X-Request-Key header is sent.
 */
package com.evlato.sdk.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to the account or order server: URL, JSON body, headers and the request key.
 */
public class Request {
    final String url;
    final String key;
    final String body;
    final Map<String, String> headers;

    private Request(RequestBuilder builder) {
        this.url = builder.url;
        this.key = builder.key;
        this.body = builder.body;
        // Shares the builder's own map, so headers added after build also appear in requests built
        // from it.
        this.headers = builder.headers;
    }

    public static class RequestBuilder {
        private final String url;
        private String key;
        private String body = "{}";
        /**
         * Keeps headers in insertion order; adding a name again replaces its value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();

        public RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder key(String key) {
            this.key = key;
            return this;
        }

        public RequestBuilder body(String body) {
            this.body = body;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
