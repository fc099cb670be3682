package com.cymetro.mondeerscale.net.http;

public class HttpConstants {
    /**
     * GET sends the request params in the query string, POST as a form body.
     */
    public enum HttpMethod {
        GET, POST
    }
}
