// Stand-in for HyprMX's OffersAvailableResponse: the answer to an offers request.
package com.hyprmx.android.sdk.api.data;

public class OffersAvailableResponse {
}
