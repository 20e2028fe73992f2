/* Part of the server stand-in (see Backend): the endpoints for the main screen: phones and accounts, call center, notification counter, logout, language, assistance confirmations, the live channels and their operator endpoints. */
package backend;

final class MainApi {

    private MainApi() {
    }

    static void register(Backend backend) {
    }
}
