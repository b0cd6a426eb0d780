// Plain stand-in for the outside map SDK's LocationListener (not the SDK itself).
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
