package com.cydero.analytics.ab;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The A/B endpoint: the device's test enrollments and their values.
 */
interface RestPuckApi {
    @GET("/enrollments/{deviceToken}")
    void enrollments(@Path("deviceToken") String deviceToken, Callback<EnrollmentResponse> callback);
}
