package com.cymetro.mondeerscale.net.task;

/**
 * A request that got no usable reply.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
