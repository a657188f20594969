/*
 * Holds one HTTP request, built through Builder, which parses the URL at once, starts the method
 * at GET, collects headers in a map and takes an optional body; build hands these to a new
 * Request.
 */
package com.braletor.ads.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for {@link NetWorkTools}: URL, method, extra headers and body.
 */
public class Request {

    public final URL url;
    private final String method;
    private final Map<String, String> headers;
    private final String body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The Request keeps the builder's own header map, so headers added to the builder after
        // build also appear here.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public URL url() {
        return url;
    }

    public String method() {
        return method;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public String body() {
        return body;
    }

    public static class Builder {
        private final URL url;
        private String method = "GET";
        private final Map<String, String> headers = new HashMap<>();
        /**
         * Null until addBody is called.
         */
        private String body;

        public Builder(String url) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed URL fails in the constructor as an IllegalArgumentException whose
                // message is the URL text.
                throw new IllegalArgumentException(url, e);
            }
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // Adding the same name twice keeps the last value.
            headers.put(name, value);
            return this;
        }

        public Builder addBody(String body) {
            this.body = body;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
