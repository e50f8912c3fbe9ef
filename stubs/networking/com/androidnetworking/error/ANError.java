/* Stand-in for Fast Android Networking's error: why a request failed or its reply could not be read. */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
