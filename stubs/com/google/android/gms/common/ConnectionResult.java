// Stand-in for Play services' ConnectionResult (not served here).
package com.google.android.gms.common;

public class ConnectionResult {
    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mStatusCode + "}";
    }
}
