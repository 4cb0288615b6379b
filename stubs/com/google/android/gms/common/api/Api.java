// Stand-in for Google Play services' Api (the Play services app can't run here): a service that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
