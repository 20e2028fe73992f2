/* Part of the server stand-in (see Backend): the endpoints for active services, the provider map, cancelling, payment method, scheduled and video-call details. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The affiliates' assistances live in the state list "asistencias" (seeded by tracking.json,
 * added to by the assistance requests). One assistance holds the keys of a row of the tracking
 * list (idasistencia, estado, servicio, prioridad_atencion, mostrar_mapa, mostrar_llamada,
 * tipo_programada, tipo_asistencia, tipo_pago, fecha_registro, fecha_programada, nombre_usuario,
 * proveedor, idproveedor, idcontacto, foto, telefono), whose it is (cve_afiliado, id_afiliado,
 * id_beneficiario: "0" for the affiliate, id_cuenta, pais), where (latitud, longitud, direccion)
 * and, once a provider is assigned, the provider's contact and position (nombre_contacto,
 * telefono_proveedor, direccion_proveedor, latitud_proveedor, longitud_proveedor) and the
 * workshop it goes to (latitud_taller, longitud_taller). Cancelled ("C") and finished ("F")
 * assistances are no longer active. Every change of state is told on the affiliate's channel
 * seguimiento__{pais}__{id_afiliado}__{id_beneficiario}; the provider's moves on
 * coords_prov__{dev|prod}__{idasistencia}__{pais}. A scheduled trip goes EI (may start), IN
 * (started; mostrar_arribo once the provider says it arrived), F. The operator endpoints move the
 * provider and set an assistance's state (with its provider and flags), as a run or test needs.
 */
final class TrackingApi {

    static final String CANCELLED = "C";
    static final String FINISHED = "F";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss");
    /** Speed of a provider by car, as the distance-matrix stand-in (GoogleApi) drives. */
    private static final double KM_PER_HOUR = 40;

    private TrackingApi() {
    }

    static void register(Backend backend) {
        backend.route("listar_asistencias_seguimiento", r -> {
            String beneficiary = r.field("idbeneficiario");
            JsonArray rows = new JsonArray();
            for (JsonElement e : backend.list("asistencias")) {
                JsonObject a = e.getAsJsonObject();
                if (!text(a, "cve_afiliado").equals(r.field("cveafiliado")) || !text(a, "pais").equals(r.field("country"))) continue;
                if (!beneficiary.isEmpty() && !beneficiary.equals("0") && !beneficiary.equals(text(a, "id_beneficiario"))) continue;
                if (!active(a)) continue;
                rows.add(row(backend, a));
            }
            JsonObject reply = Backend.ok(rows.size() == 0 ? "No tienes servicios activos" : "");
            reply.add("asistencias", rows.size() == 0 ? null : rows);
            return reply;
        });

        backend.route("datos_mapa_seguimiento", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || !text(a, "pais").equals(r.field("country")) || !active(a))
                return Backend.fail("No se encontró la asistencia " + r.field("idasistencia"));
            if (!text(a, "idproveedor").equals(r.field("idproveedor")) || !text(a, "idcontacto").equals(r.field("idcontacto")))
                return Backend.fail("El proveedor ya no atiende la asistencia " + r.field("idasistencia"));
            JsonObject reply = Backend.ok("");
            reply.addProperty("latitud", text(a, "latitud_proveedor"));
            reply.addProperty("longitud", text(a, "longitud_proveedor"));
            reply.addProperty("foto", photo(backend, a));
            reply.addProperty("nombre_proveedor", text(a, "proveedor"));
            reply.addProperty("nombre_contacto", text(a, "nombre_contacto"));
            reply.addProperty("latitud_asistencia", text(a, "latitud"));
            reply.addProperty("longitud_asistencia", text(a, "longitud"));
            reply.addProperty("latitud_taller", text(a, "latitud_taller"));
            reply.addProperty("longitud_taller", text(a, "longitud_taller"));
            double[] provider = point(a, "latitud_proveedor", "longitud_proveedor");
            double[] place = point(a, "latitud", "longitud");
            double[] workshop = point(a, "latitud_taller", "longitud_taller");
            reply.addProperty("ruta1", provider == null || place == null ? "" : route(provider, place));
            reply.addProperty("ruta2", place == null || workshop == null ? "" : route(place, workshop));
            double km = provider == null || place == null ? 0 : GoogleApi.haversine(provider, place) / 1000;
            reply.addProperty("distancia", String.format(java.util.Locale.ROOT, "%.1f km", km));
            reply.addProperty("tiempo", Math.round(km / KM_PER_HOUR * 60) + " min");
            return reply;
        });

        backend.route("registrar_mapa_cargado", r -> {
            JsonObject seen = new JsonObject();
            for (String key : new String[]{"tipo_usuario", "id_cuenta", "pantalla", "pais"}) seen.addProperty(key, r.field(key));
            backend.list("mapas_cargados").add(seen);
            return Backend.ok("Registro exitoso");
        });

        backend.route("cancelar_asistencia", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("id_asistencia"));
            if (a == null || !text(a, "pais").equals(r.field("pais")) || !owner(backend, a, r.field("token")))
                return Backend.fail("No se encontró la asistencia " + r.field("id_asistencia"));
            if (!active(a)) return Backend.fail("La asistencia " + r.field("id_asistencia") + " ya no se puede cancelar");
            if (r.field("motivo").trim().isEmpty()) return Backend.fail("Indica el motivo de la cancelación");
            a.addProperty("estado", CANCELLED);
            a.addProperty("mostrar_mapa", false);
            a.addProperty("motivo_cancelacion", r.field("motivo").trim());
            tell(backend, a);
            JsonObject reply = Backend.ok("La asistencia " + text(a, "idasistencia") + " fue cancelada");
            reply.addProperty("flag_status", 1);
            reply.addProperty("asistencia", text(a, "idasistencia"));
            return reply;
        });

        backend.route("actualizar_tipo_pago", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || !text(a, "id_afiliado").equals(r.field("idafiliado")) || !owner(backend, a, r.field("token")))
                return status("MSG", "No se encontró la asistencia " + r.field("idasistencia"));
            String type = r.field("tipo_pago");
            if (!type.equals("pasarela") && !type.equals("efectivo")) return status("MSG", "Método de pago no válido");
            if (!active(a)) return status("MSG", "La asistencia " + text(a, "idasistencia") + " ya no está activa");
            a.addProperty("tipo_pago", type);
            return status("AC", "Método de pago actualizado: " + (type.equals("pasarela") ? "electrónico" : "efectivo"));
        });

        // Scheduled assistances (prioridad_atencion "PRO") and their video call.
        backend.route("detalle_asistencia_programada", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            JsonObject reply = new JsonObject();
            if (a == null || !text(a, "pais").equals(r.field("country"))) {
                reply.addProperty("message", "No se encontró la asistencia " + r.field("idasistencia"));
                return reply;
            }
            reply.addProperty("message", "");
            reply.addProperty("idasistance", text(a, "idasistencia"));
            reply.addProperty("name_service", text(a, "servicio"));
            reply.addProperty("name_provider", text(a, "proveedor"));
            reply.addProperty("latitude_provider", text(a, "latitud_proveedor"));
            reply.addProperty("longitude_provider", text(a, "longitud_proveedor"));
            reply.addProperty("address_provider", text(a, "direccion_proveedor"));
            reply.addProperty("number_provider", text(a, "telefono_proveedor"));
            reply.addProperty("request_date", text(a, "fecha_registro"));
            long seconds = 0;
            try {
                seconds = Math.max(0, Duration.between(LocalDateTime.now(), LocalDateTime.parse(text(a, "fecha_programada"), DATE)).getSeconds());
            } catch (DateTimeParseException noDate) {
                // not scheduled to a date: nothing to count down
            }
            reply.addProperty("time_to_start", seconds);
            reply.addProperty("state", text(a, "estado"));
            reply.addProperty("mostrar_arribo", a.has("mostrar_arribo") && a.get("mostrar_arribo").getAsBoolean());
            return reply;
        });
        backend.route("iniciar_recorrido_programada", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || !text(a, "pais").equals(r.field("country"))) return status("MSG", "No se encontró la asistencia " + r.field("idasistencia"));
            if (!text(a, "estado").equals("EI")) return status("MSG", "Aún no puedes iniciar el recorrido");
            a.addProperty("estado", "IN");
            tell(backend, a);
            return status("AC", "Recorrido iniciado");
        });
        backend.route("confirmacion_final_programada", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || !text(a, "pais").equals(r.field("country"))) return status("MSG", "No se encontró la asistencia " + r.field("idasistencia"));
            if (!text(a, "estado").equals("IN")) return status("MSG", "El recorrido no ha iniciado");
            if (!r.field("confirmacion").equals("1")) return status("AC", "Se mantiene el recorrido");
            a.addProperty("estado", FINISHED);
            a.addProperty("mostrar_arribo", false);
            tell(backend, a);
            return status("AC", "Llegada confirmada");
        });
        backend.route("disponibilidad_videollamada", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            JsonObject reply;
            if (a == null || !text(a, "pais").equals(r.field("country")) || !a.has("mostrar_llamada") || a.get("mostrar_llamada").getAsInt() != 1) {
                reply = Backend.ok("La asistencia " + r.field("idasistencia") + " no tiene videollamada");
                reply.addProperty("valido", false);
            } else if (!active(a) || text(a, "estado").equals("PS")) {
                reply = Backend.ok("La videollamada aún no está disponible");
                reply.addProperty("valido", false);
            } else {
                reply = Backend.ok("Videollamada disponible");
                reply.addProperty("valido", true);
            }
            return reply;
        });

        // The provider's photos, named by "foto": a square in a colour of its own.
        Set<String> photos = new TreeSet<>();
        for (JsonElement e : backend.list("asistencias")) photos.add(text(e.getAsJsonObject(), "foto"));
        for (String name : photos)
            if (!name.isEmpty() && !name.contains("/")) backend.route("images/" + name, r -> square(new Color(name.hashCode() & 0xFFFFFF)));

        // What the provider and the operator do.
        backend.route("operador/mover_proveedor", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null) return Backend.fail("No se encontró la asistencia " + r.field("idasistencia"));
            double latitude = Double.parseDouble(r.field("latitud"));
            double longitude = Double.parseDouble(r.field("longitud"));
            a.addProperty("latitud_proveedor", String.valueOf(latitude));
            a.addProperty("longitud_proveedor", String.valueOf(longitude));
            JsonObject move = new JsonObject();
            JsonArray where = new JsonArray();
            where.add(latitude);
            where.add(longitude);
            move.add("ubicacion", where);
            for (String environment : new String[]{"dev", "prod"})
                backend.emit("coords_prov__" + environment + "__" + text(a, "idasistencia") + "__" + text(a, "pais"), move);
            return Backend.ok("Proveedor en " + latitude + "," + longitude);
        });
        backend.route("operador/estado_asistencia", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null) return Backend.fail("No se encontró la asistencia " + r.field("idasistencia"));
            a.addProperty("estado", r.field("estado"));
            for (String key : new String[]{"idproveedor", "idcontacto"})
                if (!r.field(key).isEmpty()) a.addProperty(key, r.field(key));
            for (String flag : new String[]{"mostrar_mapa", "mostrar_arribo"})
                if (!r.field(flag).isEmpty()) a.addProperty(flag, Boolean.parseBoolean(r.field(flag)));
            tell(backend, a);
            return Backend.ok("Asistencia " + text(a, "idasistencia") + " en estado " + r.field("estado"));
        });
    }

    static boolean active(JsonObject a) {
        return !text(a, "estado").equals(CANCELLED) && !text(a, "estado").equals(FINISHED);
    }

    /** Tells the affiliate's tracking channel the assistance's state (and provider). */
    static void tell(Backend backend, JsonObject a) {
        JsonObject message = new JsonObject();
        message.addProperty("mostrar_mapa", a.has("mostrar_mapa") && a.get("mostrar_mapa").getAsBoolean());
        message.addProperty("estado", text(a, "estado"));
        message.addProperty("id_asistencia", text(a, "idasistencia"));
        message.addProperty("idproveedor", text(a, "idproveedor"));
        message.addProperty("idcontacto", text(a, "idcontacto"));
        String beneficiary = text(a, "id_beneficiario").isEmpty() ? "0" : text(a, "id_beneficiario");
        backend.emit("seguimiento__" + text(a, "pais") + "__" + text(a, "id_afiliado") + "__" + beneficiary, message);
    }

    /** Whether the session token is the affiliate's (or the beneficiary's) whose assistance it is. */
    private static boolean owner(Backend backend, JsonObject a, String token) {
        if (token.isEmpty()) return false;
        JsonObject affiliate = backend.find("afiliados", "token", token);
        if (affiliate != null) return text(affiliate, "id_afiliado").equals(text(a, "id_afiliado"));
        JsonObject beneficiary = backend.find("beneficiarios", "token", token);
        return beneficiary != null && text(beneficiary, "id_beneficiario").equals(text(a, "id_beneficiario"));
    }

    /** One row of the tracking list, with every key the app reads. */
    private static JsonObject row(Backend backend, JsonObject a) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"idasistencia", "tipo_asistencia", "telefono", "idproveedor", "idcontacto", "estado",
                "prioridad_atencion", "proveedor", "fecha_programada", "nombre_usuario", "servicio", "fecha_registro", "tipo_pago"})
            row.addProperty(key, text(a, key));
        row.addProperty("mostrar_mapa", a.has("mostrar_mapa") && a.get("mostrar_mapa").getAsBoolean());
        row.addProperty("mostrar_llamada", a.has("mostrar_llamada") ? a.get("mostrar_llamada").getAsInt() : 0);
        row.addProperty("tipo_programada", a.has("tipo_programada") ? a.get("tipo_programada").getAsInt() : 0);
        row.addProperty("foto", photo(backend, a));
        // Costs to pay are paid on the billing page (NotificationApi).
        row.addProperty("url_costos_pagar", text(a, "estado").equals("PP") ? backend.url() + "facturacion/pago?idasistencia=" + text(a, "idasistencia") : "");
        return row;
    }

    private static String photo(Backend backend, JsonObject a) {
        return text(a, "foto").isEmpty() ? "" : backend.url() + "images/" + text(a, "foto");
    }

    private static JsonObject status(String status, String detail) {
        JsonObject reply = Backend.ok(detail);
        reply.addProperty("estatus", status);
        reply.addProperty("detalle", detail);
        return reply;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double[] point(JsonObject a, String latitude, String longitude) {
        if (text(a, latitude).isEmpty() || text(a, longitude).isEmpty()) return null;
        return new double[]{Double.parseDouble(text(a, latitude)), Double.parseDouble(text(a, longitude))};
    }

    /** A route as the directions API gives it: the straight line, as an encoded polyline. */
    private static String route(double[] from, double[] to) {
        JsonObject line = new JsonObject();
        long[] start = {Math.round(from[0] * 1e5), Math.round(from[1] * 1e5)};
        long[] end = {Math.round(to[0] * 1e5), Math.round(to[1] * 1e5)};
        line.addProperty("points", encode(start) + encode(new long[]{end[0] - start[0], end[1] - start[1]}));
        JsonObject route = new JsonObject();
        route.add("overview_polyline", line);
        JsonArray routes = new JsonArray();
        routes.add(route);
        return routes.toString();
    }

    /** Encoded-polyline text of one point (or one step from the previous point), in 1e-5 degrees. */
    private static String encode(long[] point) {
        StringBuilder out = new StringBuilder();
        for (long value : point) {
            value = value < 0 ? ~(value << 1) : value << 1;
            while (value >= 0x20) {
                out.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            out.append((char) (value + 63));
        }
        return out.toString();
    }

    static byte[] square(Color color) throws java.io.IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
