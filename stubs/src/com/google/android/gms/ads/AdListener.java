// Stand-in for Google Mobile Ads' AdListener (an ad service that can't be had here).
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists in this stub, while the library's AdListener also has other empty
 * callbacks, such as onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
