/*
 * Holds one Play Games client per activity: onCreate creates it, onStop disconnects it, and
 * beginUserInitiatedSignIn connects it and then reports to the subclass through onSignInSucceeded
 * or onSignInFailed. The outcome is read from isConnected right after connect returns. Only
 * isSignedIn tolerates a client that onCreate has not yet made.
 */
package com.lorbevo.goaround;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

// An activity that keeps the game's Play Games sign-in
public abstract class BaseGameActivity extends Activity {

    private GoogleApiClient mApiClient;

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = new GoogleApiClient();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mApiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public boolean isSignedIn() {
        return mApiClient != null && mApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        mApiClient.connect();
        if (isSignedIn())
            onSignInSucceeded();
        else
            onSignInFailed();
    }
}
