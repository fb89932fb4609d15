/*
 * Single-method listener through which a consent request reports its FormResult.
 */
package app.consent;

/**
 * Receives the outcome of a consent request. A null result means success.
 */
public interface ConsentFormCallback {
    void onResult(FormResult result);
}
