/* Part of the server stand-in (see Backend): the endpoints for plans, families, services, questions and requesting an assistance (now or scheduled). */
package backend;

final class AssistanceApi {

    private AssistanceApi() {
    }

    static void register(Backend backend) {
    }
}
