/* Stand-in for Fast Android Networking's error (see AndroidNetworking): its message says what failed. */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}
