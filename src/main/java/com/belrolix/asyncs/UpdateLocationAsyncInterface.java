/*
 * Callback that UpdateLocationAsync invokes on the main thread when its request ends.
 */
package com.belrolix.asyncs;

public interface UpdateLocationAsyncInterface {
    void onRequestSuccess();
}
