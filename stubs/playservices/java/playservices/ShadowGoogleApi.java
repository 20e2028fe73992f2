/*
 * Stand-in for the connection to Google Play services (not on these machines) that a GoogleApi
 * client such as FusedLocationProviderClient sets up when it is built: here building one sets
 * nothing up, and ShadowFusedLocationProviderClient answers its calls. Listed in
 * src/test/resources/robolectric.properties.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApi.class, isInAndroidSdk = false)
public class ShadowGoogleApi {

    @Implementation
    protected void __constructor__(Context context, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
    }
}
