// Stand-in for the Mobile Ads service's InitializationStatus (not served from a package registry).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
