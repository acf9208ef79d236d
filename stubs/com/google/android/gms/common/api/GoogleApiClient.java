/*
 * Stand-in for Google Play services' API client, whose Play Games sign-in is
 * a service that is not rebuilt here: connect() signs the local player in.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean connected = false;

    public void connect() {
        // Connected at once; Play services connect asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
