// Stand-in for Google Play services' GooglePlayServicesRepairableException (services need an update).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
