/* Part of the server stand-in (see Backend): the endpoints for vehicles: brands, models, list, add, edit, delete, used vehicles. */
package backend;

final class VehicleApi {

    private VehicleApi() {
    }

    static void register(Backend backend) {
    }
}
