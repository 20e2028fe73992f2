/* Part of the server stand-in (see Backend): the endpoints for signing up: account types, affiliate key, the form, document and policy. */
package backend;

final class RegisterApi {

    private RegisterApi() {
    }

    static void register(Backend backend) {
    }
}
