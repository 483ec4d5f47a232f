// Stand-in for the Mobile Ads service's AdRequest (not served from a package registry): a request
// without targeting.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
