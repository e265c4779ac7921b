// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the method of a request.
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK also has POST, which this stub lacks.
     */
    GET, DELETE
}
