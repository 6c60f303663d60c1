// Stand-in for Google's ads SDK (see MobileAds): the status handed to the listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
