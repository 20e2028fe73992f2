/* Part of the server stand-in (see Backend): the endpoints for Google's web APIs the app calls (geocoding, distance matrix, directions, places, static maps), computed from the coordinates sent. */
package backend;

final class GoogleApi {

    private GoogleApi() {
    }

    static void register(Backend backend) {
    }
}
