// Stand-in for the Facebook Audience Network SDK (no ad network here): why an ad failed.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
