/*
 * Stand-in for Google Maps / Play services, which no registry here serves: a plain replacement
 * written from the app's calls, with only the members the app uses. Nothing draws a map.
 */
package com.google.android.gms.maps.model;

/** The image a marker would be drawn with; nothing draws it. */
public final class BitmapDescriptor {
}
