// Stand-in for the googledirection library's DirectionCallback, written from this app's callers.
// The real library asks Google's Directions web service and is not served by any registry here.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {

    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
