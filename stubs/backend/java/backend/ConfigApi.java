/* Part of the server stand-in (see Backend): the endpoints for custom-app codes, countries and external video-call codes. */
package backend;

final class ConfigApi {

    private ConfigApi() {
    }

    static void register(Backend backend) {
    }
}
