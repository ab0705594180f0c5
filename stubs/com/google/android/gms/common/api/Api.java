// Stand-in for Google Play services' location client.
package com.google.android.gms.common.api;

public class Api {
}
