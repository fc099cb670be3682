package com.cymetro.mondeerscale.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put.
 */
public class RequestParams {
    final Map<String, String> values = new LinkedHashMap<String, String>();

    public RequestParams put(String key, String value) {
        values.put(key, value);
        return this;
    }
}
