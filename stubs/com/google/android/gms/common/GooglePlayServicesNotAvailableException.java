// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (services missing on the device).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
