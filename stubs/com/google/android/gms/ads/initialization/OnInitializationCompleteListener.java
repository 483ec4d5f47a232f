// Stand-in for the Mobile Ads service's OnInitializationCompleteListener (not served from a
// package registry).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
