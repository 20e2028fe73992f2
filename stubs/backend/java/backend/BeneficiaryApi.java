/* Part of the server stand-in (see Backend): the endpoints for beneficiaries and their coordinates. */
package backend;

final class BeneficiaryApi {

    private BeneficiaryApi() {
    }

    static void register(Backend backend) {
    }
}
