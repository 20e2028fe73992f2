/* Part of the server stand-in (see Backend): the endpoints for logging in, sessions, password recovery, app version and configuration, user settings. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Affiliates ("afiliados") and their beneficiaries ("beneficiarios") log in with their user and
 * password, and recover the password by their mail. An open session is the "token" of the one
 * who logged in (null when none): a login while one is open reports a duplicated session, which
 * "sesion_expirada" replaces.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(Backend backend) {
        backend.route("iniciar_sesion", r -> {
            JsonObject who = holder(backend, "usuario", r.field("usuario"));
            if (who == null || !text(who, "contrasena").equals(r.field("contrasena")))
                return Backend.fail("Usuario o contraseña incorrectos");
            if (!text(who, "token").isEmpty()) {
                JsonObject reply = Backend.ok("Ya hay una sesión abierta con este usuario en otro equipo. ¿Desea cerrarla e ingresar aquí?");
                reply.addProperty("sesion_duplicada", 1);
                reply.addProperty("beneficiario", who.has("id_beneficiario") ? 1 : 0);
                reply.addProperty("pais", text(owner(backend, who), "pais"));
                return reply;
            }
            return session(backend, who);
        });
        backend.route("sesion_expirada", r -> {
            JsonObject who = holder(backend, "usuario", r.field("usuario"));
            if (who == null || !text(who, "contrasena").equals(r.field("contrasena")))
                return Backend.fail("Usuario o contraseña incorrectos");
            return session(backend, who);
        });
        backend.route("recuperar_contrasena", r -> {
            JsonObject who = holder(backend, "correo", r.field("correo"));
            if (who == null) return Backend.fail("No hay ninguna cuenta con el correo " + r.field("correo"));
            who.addProperty("codigo_recuperacion", UUID.randomUUID().toString().substring(0, 8));
            return Backend.ok(text(who, "nombre") + ", te enviamos un correo con las instrucciones para cambiar tu contraseña");
        });
        backend.route("estado_afiliado", r -> {
            JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_afiliado"));
            if (affiliate == null) return Backend.fail("El afiliado ya no está registrado");
            JsonObject who = r.field("token").isEmpty() ? null : backend.find("afiliados", "token", r.field("token"));
            if (who == null && !r.field("token").isEmpty()) who = backend.find("beneficiarios", "token", r.field("token"));
            if (who == null || owner(backend, who) != affiliate) return Backend.fail("Su sesión caducó");
            return Backend.ok("Sesión activa");
        });
        backend.route("configuracion_aplicacion", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            JsonObject account = backend.find("cuentas", "id_cuenta", r.field("id_cuenta"));
            JsonObject country = backend.find("paises", "codigo", r.field("pais"));
            if (affiliate == null || account == null || country == null)
                return Backend.fail("No hay configuración para este usuario");
            JsonObject user = r.field("id_beneficiario").isEmpty() ? affiliate
                    : backend.find("beneficiarios", "id_beneficiario", r.field("id_beneficiario"));
            if (user == null) return Backend.fail("No hay configuración para este usuario");
            JsonObject reply = Backend.ok("");
            for (String flag : new String[]{"item_vehiculos", "item_beneficiarios", "perfil", "item_lista_de_compras", "display_add_vehicle", "display_button_panic"})
                reply.add(flag, account.get(flag));
            reply.addProperty("nombre", text(user, "nombre"));
            reply.addProperty("apellido", text(user, "apellido"));
            reply.addProperty("url_foto_perfil", text(user, "foto_afiliado"));
            reply.addProperty("entidad_uno", text(country, "entidad_uno"));
            reply.addProperty("entidad_dos", text(country, "entidad_dos"));
            reply.addProperty("distance_matrix_api_key", text(country, "distance_matrix_api_key"));
            return reply;
        });
        backend.route("version_aplicacion", r -> {
            for (JsonElement e : backend.list("versiones")) {
                JsonObject release = e.getAsJsonObject();
                if (!text(release, "tipo_aplicacion").equals(r.field("tipo_aplicacion")) || !text(release, "plataforma").equals(r.field("plataforma")))
                    continue;
                int version = Integer.parseInt(r.field("version"));
                int latest = release.get("version").getAsInt();
                JsonObject reply;
                if (version < release.get("version_minima").getAsInt()) {
                    reply = Backend.ok("La versión " + version + " ya no funciona: instala la versión " + latest + " para continuar");
                    reply.addProperty("tipo_actualizacion", "obligatoria");
                } else if (version < latest) {
                    reply = Backend.ok("Ya está disponible la versión " + latest + " de la aplicación");
                    reply.addProperty("tipo_actualizacion", "sugerida");
                } else {
                    reply = Backend.ok("La aplicación está al día");
                    reply.addProperty("tipo_actualizacion", "ninguna");
                }
                reply.addProperty("fecha_actualizacion", text(release, "fecha_actualizacion"));
                return reply;
            }
            return Backend.fail("Aplicación desconocida");
        });
    }

    /** The affiliate or beneficiary whose user or mail (key) this is, without regard to case. */
    private static JsonObject holder(Backend backend, String key, String value) {
        for (String list : new String[]{"afiliados", "beneficiarios"})
            for (JsonElement e : backend.list(list))
                if (!value.trim().isEmpty() && text(e.getAsJsonObject(), key).equalsIgnoreCase(value.trim())) return e.getAsJsonObject();
        return null;
    }

    /** The affiliate itself, or the affiliate a beneficiary belongs to. */
    private static JsonObject owner(Backend backend, JsonObject who) {
        return who.has("id_beneficiario") ? backend.find("afiliados", "id_afiliado", text(who, "id_afiliado")) : who;
    }

    /** Opens a new session for who (closing any other) and answers with it. */
    private static JsonObject session(Backend backend, JsonObject who) {
        JsonObject affiliate = owner(backend, who);
        JsonObject account = backend.find("cuentas", "id_cuenta", text(affiliate, "id_cuenta"));
        String token = UUID.randomUUID().toString();
        who.addProperty("token", token);
        boolean beneficiary = who.has("id_beneficiario");
        JsonObject reply = Backend.ok("Bienvenido, " + text(who, "nombre"));
        reply.addProperty("sesion_duplicada", 0);
        reply.addProperty("beneficiario", beneficiary ? 1 : 0);
        reply.addProperty("token", token);
        reply.addProperty("cve_afiliado", text(affiliate, "cve_afiliado"));
        reply.addProperty("id_afiliado", text(affiliate, "id_afiliado"));
        reply.addProperty("pais", text(affiliate, "pais"));
        reply.addProperty("numero_cuenta", account == null ? "" : text(account, "numero_cuenta"));
        reply.addProperty("telefono", text(who, "telefono"));
        reply.addProperty("foto_afiliado", text(affiliate, "foto_afiliado"));
        reply.addProperty("id_beneficiario", beneficiary ? text(who, "id_beneficiario") : null);
        reply.addProperty("id_cuenta", text(affiliate, "id_cuenta"));
        return reply;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
