// Stand-in for Google Play services (a host program on the device): the fused location API's
// listener.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
