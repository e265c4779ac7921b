// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): an error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
