// Stand-in for Play services' GoogleApiClient (not served here): only its listener type.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}
