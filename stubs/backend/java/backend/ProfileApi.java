/* Part of the server stand-in (see Backend): the endpoints for the profile, password change and service history. */
package backend;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(Backend backend) {
    }
}
