// Stand-in for the Google Mobile Ads SDK's InitializationStatus: callers only pass it along.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
