/* Part of the server stand-in (see Backend): the endpoints for logging in, sessions, password recovery, app version and configuration, user settings. */
package backend;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Backend backend) {
    }
}
