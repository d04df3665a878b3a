package com.google.android.gms.ads;

/**
 * Stand-in for an ad request, which carries nothing here.
 */
public class AdRequest {

    private AdRequest() {}

    public static final class Builder {
        /**
         * The real Builder also takes targeting options; this one only builds.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
