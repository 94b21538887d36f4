// Stand-in for Google Play services (a host program on the device): names an API a client asks
// for, such as LocationServices.API.
package com.google.android.gms.common.api;

public class Api {
}
