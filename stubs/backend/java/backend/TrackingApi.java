/* Part of the server stand-in (see Backend): the endpoints for active services, the provider map, cancelling, payment method, scheduled and video-call details. */
package backend;

final class TrackingApi {

    private TrackingApi() {
    }

    static void register(Backend backend) {
    }
}
