/* Part of the server stand-in (see Backend): the endpoints for the main screen: phones and accounts, call center, notification counter, logout, language, assistance confirmations, the live channels and their operator endpoints. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The call center answers on one general number per country ("centros_de_llamadas", with the
 * emergency number) and on the lines of each account ("lineas_de_atencion": pais, id_cuenta,
 * cuenta, telefono). The operator endpoints act for the provider and the operator on an
 * assistance ("asistencias", see TrackingApi): each writes a notification ("notificaciones", see
 * NotificationApi) and tells it, with the count of those not yet seen, on the live channel of
 * the one the assistance is for: notifications__{pais}__{id_cuenta}__{id_afiliado}__{cve_afiliado}
 * for the affiliate, notificaciones__beneficiario_{prod|dev}__{pais}__{id_beneficiario} for a
 * beneficiary. The affiliate's answers (arrival, finish, extra costs) move the assistance on:
 * A (provider on the way), P (provider arrived, to confirm), J (together), CT (finished, to
 * confirm), F (finished).
 */
final class MainApi {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private MainApi() {
    }

    static void register(Backend backend) {
        backend.route("cerrar_sesion", r -> {
            JsonObject who = r.field("token").isEmpty() ? null : backend.find("afiliados", "token", r.field("token"));
            if (who == null && !r.field("token").isEmpty()) who = backend.find("beneficiarios", "token", r.field("token"));
            if (who == null) return Backend.fail("La sesión ya estaba cerrada");
            who.add("token", JsonNull.INSTANCE);
            return Backend.ok("Sesión cerrada");
        });

        backend.route("guardar_configuracion_usuario", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            if (affiliate == null || !text(affiliate, "pais").equals(r.field("pais"))) return status(false, "No se encontró el usuario");
            if (!r.field("idioma").equals("es") && !r.field("idioma").equals("en")) return status(false, "Idioma no disponible");
            affiliate.addProperty("idioma", r.field("idioma"));
            return status(true, "Configuración guardada");
        });

        backend.route("telefonos", r -> {
            JsonObject center = backend.find("centros_de_llamadas", "pais", r.field("pais"));
            if (center == null) return Backend.fail("No hay central de atención para el país " + r.field("pais"));
            JsonObject reply = Backend.ok("");
            reply.addProperty("numero_general", text(center, "numero_general"));
            reply.add("numeros_cuentas", lines(backend, r.field("pais"), r.field("id_cuenta")));
            return reply;
        });
        backend.route("telefonos_cuentas", r -> {
            JsonObject center = backend.find("centros_de_llamadas", "pais", r.field("pais"));
            if (center == null) return Backend.fail("No hay central de atención para el país " + r.field("pais"));
            JsonObject reply = Backend.ok("");
            reply.add("numeros_cuentas", lines(backend, r.field("pais"), r.field("id_cuenta")));
            reply.addProperty("numero_emergencia", text(center, "numero_emergencia"));
            return reply;
        });

        backend.route("contador_notificaciones", r -> {
            JsonObject reply = Backend.ok("");
            reply.addProperty("num_notificaciones", String.valueOf(unseen(backend, r.field("cveafiliado"), r.field("country"), r.field("idbeneficiario"))));
            return reply;
        });

        // The affiliate's answers to the notifications.
        backend.route("confirmar_asignacion_proveedor", r -> {
            JsonObject a = assistance(backend, r.field("idasistencia"), r.field("pais"));
            if (a == null || text(a, "idproveedor").isEmpty()) return Backend.fail("La asistencia " + r.field("idasistencia") + " no tiene proveedor asignado");
            a.addProperty("asignacion_vista", true);
            return Backend.ok(text(a, "proveedor") + " atiende tu asistencia " + text(a, "idasistencia"));
        });
        backend.route("confirmar_arribo_proveedor", r -> {
            JsonObject a = assistance(backend, r.field("idasistencia"), r.field("pais"));
            if (a == null || text(a, "idproveedor").isEmpty() || !TrackingApi.active(a))
                return Backend.fail("La asistencia " + r.field("idasistencia") + " no tiene un proveedor en camino");
            boolean arrived = r.field("respuesta").equals("1");
            a.addProperty("estado", arrived ? "J" : "A");
            a.addProperty("mostrar_arribo", false);
            TrackingApi.tell(backend, a);
            return Backend.ok(arrived ? "Confirmaste la llegada de " + text(a, "proveedor")
                    : "Le avisamos a " + text(a, "proveedor") + " que aún no lo ves");
        });
        backend.route("confirmar_termino_proveedor", r -> {
            JsonObject a = assistance(backend, r.field("idasistencia"), r.field("pais"));
            if (a == null || !TrackingApi.active(a)) return Backend.fail("La asistencia " + r.field("idasistencia") + " ya no está activa");
            if (!r.field("respuesta").equals("1")) {
                // The provider says it is done and the affiliate does not: the call center sorts it out.
                a.addProperty("estado", "J");
                TrackingApi.tell(backend, a);
                return Backend.fail("Registramos que la asistencia " + text(a, "idasistencia") + " no ha terminado. ¿Quieres llamar a la central?");
            }
            a.addProperty("estado", TrackingApi.FINISHED);
            a.addProperty("mostrar_mapa", false);
            TrackingApi.tell(backend, a);
            return Backend.ok("La asistencia " + text(a, "idasistencia") + " terminó. ¿Nos cuentas cómo te fue?");
        });
        backend.route("confirmar_excedente", r -> {
            JsonObject a = assistance(backend, r.field("idasistencia"), r.field("pais"));
            if (a == null || !TrackingApi.active(a)) return Backend.fail("La asistencia " + r.field("idasistencia") + " ya no está activa");
            boolean accepted = r.field("respuesta").equals("1");
            JsonObject answer = new JsonObject();
            answer.addProperty("idasistencia", text(a, "idasistencia"));
            answer.addProperty("tipo", r.field("tipo"));
            answer.addProperty("aceptado", accepted);
            backend.list("excedentes").add(answer);
            return Backend.ok(accepted ? "Aceptaste el costo adicional de la asistencia " + text(a, "idasistencia")
                    : "Rechazaste el costo adicional de la asistencia " + text(a, "idasistencia"));
        });

        // What the provider and the operator do.
        backend.route("operador/asignar_proveedor", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || !TrackingApi.active(a)) return Backend.fail("No se encontró la asistencia " + r.field("idasistencia"));
            for (String key : new String[]{"proveedor", "idproveedor", "idcontacto"})
                if (!r.field(key).isEmpty()) a.addProperty(key, r.field(key));
            if (text(a, "idproveedor").isEmpty()) return Backend.fail("Indica el proveedor");
            a.addProperty("estado", "A");
            TrackingApi.tell(backend, a);
            return notify(backend, a, "asig_prov", "Proveedor asignado", text(a, "proveedor") + " atenderá tu asistencia " + text(a, "idasistencia"));
        });
        backend.route("operador/llegada_proveedor", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || text(a, "idproveedor").isEmpty() || !TrackingApi.active(a))
                return Backend.fail("La asistencia " + r.field("idasistencia") + " no tiene un proveedor en camino");
            a.addProperty("estado", "P");
            a.addProperty("mostrar_arribo", true);
            TrackingApi.tell(backend, a);
            return notify(backend, a, "conf_llegada_proveedor", "Llegada del proveedor",
                    text(a, "proveedor") + " llegó al lugar de la asistencia " + text(a, "idasistencia") + ". ¿Lo confirmas?");
        });
        backend.route("operador/termino_proveedor", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || text(a, "idproveedor").isEmpty() || !TrackingApi.active(a))
                return Backend.fail("La asistencia " + r.field("idasistencia") + " no tiene un proveedor en servicio");
            a.addProperty("estado", "CT");
            TrackingApi.tell(backend, a);
            return notify(backend, a, "conf_termino_proveedor", "Servicio terminado",
                    text(a, "proveedor") + " terminó la asistencia " + text(a, "idasistencia") + ". ¿Lo confirmas?");
        });
        backend.route("operador/mensaje", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null) return Backend.fail("No se encontró la asistencia " + r.field("idasistencia"));
            if (r.field("tipo_msj").isEmpty() || r.field("mensaje").isEmpty()) return Backend.fail("Indica el tipo y el mensaje");
            return notify(backend, a, r.field("tipo_msj"), r.field("titulo").isEmpty() ? "Aviso" : r.field("titulo"), r.field("mensaje"));
        });
    }

    /** The lines of an account in a country. */
    private static JsonArray lines(Backend backend, String country, String account) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : backend.list("lineas_de_atencion")) {
            JsonObject line = e.getAsJsonObject();
            if (!text(line, "pais").equals(country) || !text(line, "id_cuenta").equals(account)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("cuenta", text(line, "cuenta"));
            row.addProperty("telefono", text(line, "telefono"));
            lines.add(row);
        }
        return lines;
    }

    /** The notifications of an affiliate (or of one beneficiary) not yet seen, as listar_notificaciones selects them. */
    private static int unseen(Backend backend, String cve, String country, String beneficiary) {
        int count = 0;
        for (JsonElement e : backend.list("notificaciones")) {
            JsonObject n = e.getAsJsonObject();
            if (!text(n, "cve_afiliado").equals(cve) || !text(n, "pais").equals(country)) continue;
            if (!beneficiary.isEmpty() && !beneficiary.equals("0") && !beneficiary.equals(text(n, "id_beneficiario"))) continue;
            if (n.has("vista") && n.get("vista").getAsBoolean()) continue;
            count++;
        }
        return count;
    }

    private static JsonObject assistance(Backend backend, String id, String country) {
        JsonObject a = backend.find("asistencias", "idasistencia", id);
        return a == null || !text(a, "pais").equals(country) ? null : a;
    }

    /** Writes the notification and tells it on the live channel of the one the assistance is for. */
    private static JsonObject notify(Backend backend, JsonObject a, String type, String title, String message) {
        String beneficiary = text(a, "id_beneficiario").isEmpty() ? "0" : text(a, "id_beneficiario");
        JsonObject n = new JsonObject();
        n.addProperty("cve_afiliado", text(a, "cve_afiliado"));
        n.addProperty("pais", text(a, "pais"));
        n.addProperty("id_beneficiario", beneficiary);
        n.addProperty("tipo_msj", type);
        n.addProperty("idasistencia", text(a, "idasistencia"));
        n.addProperty("titulo_notificacion", title);
        n.addProperty("mensaje", message);
        n.addProperty("fecha", LocalDateTime.now().format(DATE));
        backend.list("notificaciones").add(n);

        JsonObject live = new JsonObject();
        live.addProperty("tipo_msj", type);
        live.addProperty("idbeneficiario", beneficiary);
        live.addProperty("message", message);
        live.addProperty("idasistencia", text(a, "idasistencia"));
        live.addProperty("num_notificaciones", String.valueOf(unseen(backend, text(a, "cve_afiliado"), text(a, "pais"), beneficiary)));
        if (beneficiary.equals("0")) {
            backend.emit("notifications__" + text(a, "pais") + "__" + text(a, "id_cuenta") + "__" + text(a, "id_afiliado") + "__" + text(a, "cve_afiliado"), live);
        } else {
            for (String environment : new String[]{"prod", "dev"})
                backend.emit("notificaciones__beneficiario_" + environment + "__" + text(a, "pais") + "__" + beneficiary, live);
        }
        return Backend.ok(message);
    }

    /** The {estatus, mensaje} reply of the user settings (ApiRestResponse). */
    private static JsonObject status(boolean accepted, String message) {
        JsonObject reply = accepted ? Backend.ok(message) : Backend.fail(message);
        reply.addProperty("estatus", accepted ? "AC" : "MSG");
        reply.addProperty("detalle", message);
        return reply;
    }

    private static String text(JsonObject o, String key) {
        return TrackingApi.text(o, key);
    }
}
