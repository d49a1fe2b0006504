package com.dradero.u3d_gps_bridge;

//This interface manages all callbacks that we can get after connection to Google Play Games
public interface ConnectionCallbacks
{
    // Method that we can get if player successful sign-in to Google Play Games
    void onSignIn();
    // Method that we can get if player sign-out from Google Play Games
    void onDisconnected();
    // Method that we can get if sign-in failed
    void onSignInFailed();
    // Method that we can get if sign-in cancelled
    void onSignInCanceled();
}
