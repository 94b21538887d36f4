// Stand-in for Google Play services (a host program on the device): the connection result type
// that GoogleApiClient's failure listeners take. The stand-in client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
