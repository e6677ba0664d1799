// Stand-in for the Facebook sign-in SDK: error type passed to callbacks, not the real SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
