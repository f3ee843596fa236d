/*
 * Stand-in for Google Play services' exception: the services are not on the device.
 */
package com.google.android.gms.common;

/**
 * Carries no error code, unlike Play services' version, which is built from an int code.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
