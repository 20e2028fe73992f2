/* Part of the server stand-in (see Backend): the endpoints for notifications, the satisfaction survey, service detail and shopping list. */
package backend;

final class NotificationApi {

    private NotificationApi() {
    }

    static void register(Backend backend) {
    }
}
