// Stand-in for the Google Mobile Ads SDK (not served in a usable version): no ad ever loads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Code 3 is "no fill": the stand-in never has an ad to give. */
    public static final LoadAdError NO_FILL = new LoadAdError(3, "No ad to show.", "stand-in");

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
