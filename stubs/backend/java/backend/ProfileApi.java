/* Part of the server stand-in (see Backend): the endpoints for the profile (data, document types, update with photo, password) and the service history with its detail. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The profile is the logged-in affiliate's (or beneficiary's) entry in AccountApi's lists; the
 * session token says whose it is. The history lists the affiliate's assistances of TrackingApi's
 * list "asistencias" that are no longer active (finished or cancelled), five a page.
 */
final class ProfileApi {

    private static final int PAGE = 5;
    /** Uploaded photos get names of their own for the whole run (routes outlive a reset). */
    private static final AtomicInteger PHOTOS = new AtomicInteger();

    private ProfileApi() {
    }

    static void register(Backend backend) {
        backend.route("datos_perfil", r -> {
            JsonObject who = profile(backend, r.field("id_afiliado"), r.field("id_beneficiario"));
            if (who == null || !text(owner(backend, who), "pais").equals(r.field("pais"))) return Backend.fail("No encontramos tus datos");
            JsonObject reply = Backend.ok("");
            String[][] keys = {{"nombre", "nombre"}, {"apellido", "apellido"}, {"tipo_documento", "tipo_documento"}, {"documento", "documento"},
                    {"telefono_movil", "telefono"}, {"telefono_fijo", "telefono_fijo"}, {"correo", "correo"}, {"direccion_casa", "direccion_casa"},
                    {"foto", "foto_afiliado"}};
            for (String[] key : keys) reply.addProperty(key[0], text(who, key[1]));
            // The app sends 0.0 for a home not chosen, and reads the coordinates as numbers.
            reply.addProperty("latitud_casa", text(who, "latitud_casa").isEmpty() ? "0.0" : text(who, "latitud_casa"));
            reply.addProperty("longitud_casa", text(who, "longitud_casa").isEmpty() ? "0.0" : text(who, "longitud_casa"));
            return reply;
        });

        backend.route("tipos_documentos", r -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : backend.list("tipos_documento")) {
                JsonObject type = e.getAsJsonObject();
                if (!text(type, "pais").equals(r.field("pais"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", text(type, "id"));
                item.addProperty("tipo", text(type, "tipo"));
                types.add(item);
            }
            if (types.size() == 0) return Backend.fail("No hay tipos de documento para el país " + r.field("pais"));
            JsonObject reply = Backend.ok("");
            reply.add("tipos_documentos", types);
            return reply;
        });

        backend.route("actualizar_perfil", r -> {
            JsonObject who = byToken(backend, r.field("token"));
            if (who == null || !text(owner(backend, who), "id_afiliado").equals(r.field("id_afiliado"))) return Backend.fail("Su sesión caducó");
            if (r.field("nombre").trim().isEmpty()) return Backend.fail("Escribe tu nombre");
            String mail = r.field("correo").trim();
            for (String list : new String[]{"afiliados", "beneficiarios"})
                for (JsonElement e : backend.list(list))
                    if (e.getAsJsonObject() != who && !mail.isEmpty() && text(e.getAsJsonObject(), "correo").equalsIgnoreCase(mail))
                        return Backend.fail("El correo " + mail + " ya está en uso por otra cuenta");
            String[][] keys = {{"nombre", "nombre"}, {"apellido", "apellido"}, {"telefono", "telefono_movil"}, {"telefono_fijo", "telefono_fijo"},
                    {"correo", "correo"}, {"documento", "documento"}, {"tipo_documento", "tipo_documento"}, {"direccion_casa", "direccion_casa"},
                    {"latitud_casa", "latitud_casa"}, {"longitud_casa", "longitud_casa"}};
            for (String[] key : keys) who.addProperty(key[0], r.field(key[1]).trim());
            byte[] photo = r.files.get("foto");
            if (photo != null && photo.length > 0) {
                String name = "perfil_" + text(who, who.has("id_beneficiario") ? "id_beneficiario" : "id_afiliado") + "_" + PHOTOS.incrementAndGet() + ".jpg";
                backend.route("images/" + name, request -> photo);
                who.addProperty("foto_afiliado", backend.url() + "images/" + name);
            }
            return Backend.ok("Tus datos se actualizaron");
        });

        backend.route("cambiar_contrasena", r -> {
            JsonObject who = byToken(backend, r.field("token"));
            if (who == null) return Backend.fail("Su sesión caducó");
            String user = r.field("usuario").trim();
            if (!user.equalsIgnoreCase(text(who, "correo")) && !user.equals(text(who, "usuario")))
                return Backend.fail("El usuario no corresponde a la sesión abierta");
            if (!text(who, "contrasena").equals(r.field("clave_actual"))) return Backend.fail("La contraseña actual no es correcta");
            if (r.field("clave_nueva").length() < 8) return Backend.fail("La nueva contraseña debe tener al menos 8 caracteres");
            who.addProperty("contrasena", r.field("clave_nueva"));
            return Backend.ok("Tu contraseña se cambió");
        });

        backend.route("historial_servicios", r -> {
            String beneficiary = r.field("idbeneficiario");
            int offset = r.field("paginador").isEmpty() ? 0 : Integer.parseInt(r.field("paginador"));
            JsonArray rows = new JsonArray();
            int seen = 0;
            for (JsonElement e : backend.list("asistencias")) {
                JsonObject a = e.getAsJsonObject();
                if (!text(a, "cve_afiliado").equals(r.field("cveafiliado")) || !text(a, "pais").equals(r.field("country"))
                        || !text(a, "id_cuenta").equals(r.field("idcuenta")) || TrackingApi.active(a)) continue;
                if (!beneficiary.isEmpty() && !beneficiary.equals("0") && !beneficiary.equals(text(a, "id_beneficiario"))) continue;
                if (seen++ < offset || rows.size() == PAGE) continue;
                JsonObject row = new JsonObject();
                row.addProperty("idexpediente", text(a, "expediente").isEmpty() ? text(a, "idasistencia") : text(a, "expediente"));
                row.addProperty("idasistencia", text(a, "idasistencia"));
                row.addProperty("fecha_solicitud", text(a, "fecha_registro"));
                row.addProperty("estado", state(a));
                row.addProperty("descripcion_servicio", text(a, "servicio"));
                rows.add(row);
            }
            JsonObject reply = Backend.ok(rows.size() == 0 && offset == 0 ? "Aún no tienes servicios terminados" : "");
            reply.add("asistencias", rows);
            reply.addProperty("incremento", offset + rows.size());
            return reply;
        });

        backend.route("detalle_asistencia", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("id_asistencia"));
            if (a == null || !text(a, "pais").equals(r.field("pais"))) return Backend.fail("No se encontró la asistencia " + r.field("id_asistencia"));
            JsonArray rows = new JsonArray();
            rows.add(detail("texto", "Servicio", text(a, "servicio")));
            rows.add(detail("texto", "Fecha de solicitud", text(a, "fecha_registro")));
            rows.add(detail("texto", "Estado", state(a)));
            if (!text(a, "proveedor").isEmpty()) rows.add(detail("texto", "Proveedor", text(a, "proveedor")));
            if (!text(a, "motivo_cancelacion").isEmpty()) rows.add(detail("texto", "Motivo de cancelación", text(a, "motivo_cancelacion")));
            if (!text(a, "fecha_programada").isEmpty()) rows.add(detail("Datetime", "Fecha programada", text(a, "fecha_programada")));
            rows.add(detail("Direction", "Dirección", text(a, "direccion")));
            rows.add(detail("Image", "Fotos del servicio", ""));
            JsonObject reply = Backend.ok("");
            reply.add("detalle", rows);
            return reply;
        });
    }

    /** The affiliate, or its beneficiary when one is named ("0" or "" name none). */
    private static JsonObject profile(Backend backend, String affiliateId, String beneficiaryId) {
        if (beneficiaryId.isEmpty() || beneficiaryId.equals("0")) return backend.find("afiliados", "id_afiliado", affiliateId);
        JsonObject beneficiary = backend.find("beneficiarios", "id_beneficiario", beneficiaryId);
        return beneficiary != null && text(beneficiary, "id_afiliado").equals(affiliateId) ? beneficiary : null;
    }

    /** Whose session the token is: an affiliate or a beneficiary, or null. */
    private static JsonObject byToken(Backend backend, String token) {
        if (token.isEmpty()) return null;
        JsonObject who = backend.find("afiliados", "token", token);
        return who != null ? who : backend.find("beneficiarios", "token", token);
    }

    private static JsonObject owner(Backend backend, JsonObject who) {
        return who.has("id_beneficiario") ? backend.find("afiliados", "id_afiliado", text(who, "id_afiliado")) : who;
    }

    private static String state(JsonObject a) {
        switch (text(a, "estado")) {
            case TrackingApi.FINISHED:
                return "Finalizada";
            case TrackingApi.CANCELLED:
                return "Cancelada";
            default:
                return "En curso";
        }
    }

    private static JsonObject detail(String type, String title, String answer) {
        JsonObject row = new JsonObject();
        row.addProperty("tipo", type);
        row.addProperty("titulo", title);
        row.addProperty("respuesta", answer);
        return row;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
