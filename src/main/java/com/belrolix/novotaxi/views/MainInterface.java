/*
 * Callbacks a presenter uses to report progress, success and failure to its screen.
 */
package com.belrolix.novotaxi.views;

public interface MainInterface {
    void onProgress(Boolean indetermined, int progress, String message);
    void onSuccess(String message);
    void onFailure(String message);
}
