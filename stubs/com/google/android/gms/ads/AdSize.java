// Stand-in for the ad service's banner size (not the real library): it carries nothing.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
