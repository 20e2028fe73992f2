/*
 * Stand-in for Google Play services behind GoogleApiClient (not on these machines): the client is
 * built as usual, and its ShadowGoogleApiClient is told the connection callbacks added to the
 * builder, to answer connect() with them. Listed in src/test/resources/robolectric.properties.
 */
package playservices;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;

@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder builder;

    @Implementation
    public GoogleApiClient build() {
        BuilderReflector real = reflector(BuilderReflector.class, builder);
        GoogleApiClient client = real.build();
        ((ShadowGoogleApiClient) Shadow.extract(client)).callbacks.addAll(real.getConnectionCallbacks());
        return client;
    }

    @ForType(GoogleApiClient.Builder.class)
    interface BuilderReflector {
        @Direct
        GoogleApiClient build();

        /** The builder's list of connection callbacks (its field name in play-services-base 17.6.0). */
        @Accessor("zaq")
        List<GoogleApiClient.ConnectionCallbacks> getConnectionCallbacks();
    }
}
