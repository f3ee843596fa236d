/*
 * Stand-in for Google Play services' exception: the services need an update or a repair.
 */
package com.google.android.gms.common;

/**
 * Extends Exception directly, unlike Play services, where it extends UserRecoverableException.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
