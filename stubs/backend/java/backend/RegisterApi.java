/* Part of the server stand-in (see Backend): the endpoints for signing up: account types, affiliate key, the form, document and policy. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Sign-up. The account types ("tipos_cuenta") depend on the country the position falls in
 * ("ubicacion_paises"). An affiliate key ("claves_afiliado") or a document with its policies
 * ("polizas") is what an insurer gave a customer who has no user yet; signing up with it adds an
 * affiliate to "afiliados" (AccountApi's list, so the new user can log in) and marks the key or
 * the document as registered.
 */
final class RegisterApi {

    private RegisterApi() {
    }

    static void register(Backend backend) {
        backend.route("tipos_cuenta", r -> {
            String country = countryAt(backend, r.field("latitud"), r.field("longitud"));
            if (country == null) return Backend.fail("No podemos registrarte desde tu ubicación actual");
            JsonArray types = new JsonArray();
            for (JsonElement e : backend.list("tipos_cuenta")) {
                JsonObject type = e.getAsJsonObject();
                if (!text(type, "pais").equals(country)) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "tipo", "placeholder"}) item.addProperty(key, text(type, key));
                types.add(item);
            }
            JsonObject reply = Backend.ok("");
            reply.add("cliente", types);
            return reply;
        });

        backend.route("validar_cve_afiliado", r -> {
            if (countryAt(backend, r.field("latitud"), r.field("longitud")) == null)
                return Backend.fail("Activa la ubicación para validar tu clave");
            JsonObject key = key(backend, r.field("cve_afiliado"), r.field("tipo_cuenta"));
            if (key == null) return Backend.fail("La clave " + r.field("cve_afiliado") + " no corresponde a ningún afiliado");
            if (key.has("registrado")) return Backend.fail("La clave " + r.field("cve_afiliado") + " ya está registrada: inicia sesión");
            JsonArray clients = new JsonArray();
            for (JsonElement id : key.getAsJsonArray("cuentas")) {
                JsonObject account = backend.find("cuentas", "id_cuenta", id.getAsString());
                JsonObject client = new JsonObject();
                client.addProperty("id_cuenta", id.getAsString());
                client.addProperty("nombre", text(account, "nombre"));
                JsonArray data = new JsonArray();
                String[][] fields = {{"nombre_afiliado", "nombre"}, {"apellido_afiliado", "apellido"}, {"cveafiliado", "cve_afiliado"},
                        {"telfono_afiliado", "telefono"}, {"correo", "correo"}};
                for (String[] field : fields) {
                    JsonObject item = new JsonObject();
                    item.addProperty("nombre_campo", field[0]);
                    item.addProperty("contenido", text(key, field[1]));
                    data.add(item);
                }
                client.add("datos_afiliado", data);
                clients.add(client);
            }
            JsonObject reply = Backend.ok("");
            reply.add("cliente", clients);
            reply.addProperty("pais", text(key, "pais"));
            return reply;
        });

        backend.route("registro", r -> {
            JsonObject key = key(backend, r.field("cve_afiliado"), r.field("tipo_cuenta"));
            if (key == null || key.has("registrado")) return formError("La clave " + r.field("cve_afiliado") + " no es válida", false, "");
            if (!contains(key.getAsJsonArray("cuentas"), r.field("id_cuenta"))) return formError("Selecciona el cliente de tu cuenta", false, "");
            String user = r.field("usuario");
            if (!user.matches("[a-z0-9]+")) return formError("El usuario solo puede tener minúsculas y números", false, "usuario");
            if (backend.find("afiliados", "usuario", user) != null) return formError("El usuario " + user + " ya existe, elige otro", false, "usuario");
            String mail = r.field("correo").trim();
            if (mailTaken(backend, mail))
                return formError("Ya hay una cuenta con el correo " + mail + ". ¿Quieres recuperar tu contraseña?", true, "correo");
            if (r.field("clave").length() < 8) return formError("La contraseña debe tener al menos 8 caracteres", false, "");
            JsonObject affiliate = affiliate(backend, key, user, r.field("clave"), r.field("id_cuenta"));
            affiliate.addProperty("cve_afiliado", text(key, "cve_afiliado"));
            affiliate.addProperty("correo", mail);
            affiliate.addProperty("telefono", r.field("telefono"));
            affiliate.addProperty("direccion_casa", r.field("direccion_casa"));
            affiliate.addProperty("latitud_casa", r.field("latitud_casa"));
            affiliate.addProperty("longitud_casa", r.field("longitud_casa"));
            key.addProperty("registrado", true);
            JsonObject account = backend.find("cuentas", "id_cuenta", r.field("id_cuenta"));
            JsonObject type = backend.find("tipos_cuenta", "id", r.field("tipo_cuenta"));
            JsonObject reply = Backend.ok("¡Listo, " + text(key, "nombre") + "! Tu cuenta fue creada");
            reply.addProperty("registro_vehiculo", account != null && account.get("display_add_vehicle").getAsInt() == 1 ? 1 : 0);
            reply.addProperty("id_afiliado", text(affiliate, "id_afiliado"));
            reply.addProperty("pais", text(key, "pais"));
            reply.addProperty("auto_login", type != null && type.get("auto_login").getAsBoolean());
            return reply;
        });

        backend.route("validar_documento", r -> {
            JsonArray accounts = new JsonArray();
            for (JsonElement e : backend.list("polizas")) {
                JsonObject policy = e.getAsJsonObject();
                if (!text(policy, "documento").equals(r.field("documento").trim()) || !text(policy, "pais").equalsIgnoreCase(r.field("pais"))) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[]{"cuenta", "poliza", "mensaje"}) item.addProperty(key, text(policy, key));
                accounts.add(item);
            }
            JsonObject reply = status(accounts.size() == 0 ? "MSG" : "AC", accounts.size() == 0 ? "No encontramos pólizas para el documento " + r.field("documento") : "");
            reply.add("cuentas", accounts);
            return reply;
        });

        backend.route("validar_documento_poliza", r -> {
            JsonObject policy = policy(backend, r.field("documento"), r.field("cuenta"), r.field("poliza"), r.field("pais"));
            if (policy == null) return status("MSG", "La póliza no corresponde al documento " + r.field("documento"));
            if (backend.find("afiliados", "documento", text(policy, "documento")) != null)
                return status("MSG", "Ya tienes una cuenta con el documento " + text(policy, "documento") + ": inicia sesión");
            if (!policy.get("vigente").getAsBoolean())
                return status("ALE", "Tu póliza " + text(policy, "poliza") + " no está vigente. Comunícate con nosotros para renovarla");
            return status("AC", "Póliza vigente");
        });

        backend.route("registro_documento", r -> {
            // Policies by bank (RAB) have no number: the app sends the document in its place.
            String number = r.field("cuenta").equals("RAB") ? "" : r.field("poliza");
            JsonObject policy = policy(backend, r.field("documento"), r.field("cuenta"), number, r.field("pais"));
            if (policy == null) return status("MSG", "La póliza no corresponde al documento " + r.field("documento"));
            if (!policy.get("vigente").getAsBoolean()) return status("ALE", "Tu póliza no está vigente");
            JsonObject registered = backend.find("afiliados", "documento", text(policy, "documento"));
            if (registered != null) {
                JsonObject reply = status("RED", "Ya tienes una cuenta: te llevamos a iniciar sesión");
                reply.addProperty("accion_respuesta", "login");
                return reply;
            }
            String user = r.field("usuario").trim();
            if (backend.find("afiliados", "usuario", user) != null) return status("MSG", "El usuario " + user + " ya existe, elige otro");
            if (r.field("clave").length() < 8) return status("MSG", "La contraseña debe tener al menos 8 caracteres");
            JsonObject country = backend.find("paises", "codigo", r.field("pais").toUpperCase());
            JsonObject account = null;
            for (JsonElement e : backend.list("cuentas"))
                if (country != null && text(e.getAsJsonObject(), "pais").equals(text(country, "codigo"))) account = e.getAsJsonObject();
            if (account == null) return status("MSG", "No hay cuentas para el país " + r.field("pais"));
            JsonObject affiliate = affiliate(backend, policy, user, r.field("clave"), text(account, "id_cuenta"));
            affiliate.addProperty("cve_afiliado", text(policy, "documento"));
            affiliate.addProperty("correo", text(policy, "correo"));
            affiliate.addProperty("telefono", text(policy, "telefono"));
            affiliate.addProperty("tipo_documento", "DPI");
            affiliate.addProperty("documento", text(policy, "documento"));
            affiliate.addProperty("poliza", text(policy, "cuenta").equals("RAB") ? text(policy, "mensaje") : text(policy, "poliza"));
            JsonObject reply = status("AC", "¡Listo, " + text(policy, "nombre") + "! Tu cuenta fue creada");
            reply.addProperty("accion_respuesta", "login");
            return reply;
        });

        // The terms and conditions, as the browser gets them from terminos/{pais}/app/terminos.pdf
        // (Backend names paths after their ".../app/" part, which drops the country).
        backend.route("terminos.pdf", r -> pdf("Terminos y condiciones de uso de la aplicacion"));
    }

    /** The country whose box holds the position, or null (also without a position). */
    private static String countryAt(Backend backend, String latitude, String longitude) {
        double lat, lng;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        for (JsonElement e : backend.list("ubicacion_paises")) {
            JsonObject box = e.getAsJsonObject();
            if (lat >= box.get("latitud_min").getAsDouble() && lat <= box.get("latitud_max").getAsDouble()
                    && lng >= box.get("longitud_min").getAsDouble() && lng <= box.get("longitud_max").getAsDouble())
                return text(box, "pais");
        }
        return null;
    }

    private static JsonObject key(Backend backend, String cve, String type) {
        for (JsonElement e : backend.list("claves_afiliado")) {
            JsonObject key = e.getAsJsonObject();
            if (text(key, "cve_afiliado").equalsIgnoreCase(cve.trim()) && text(key, "tipo_cuenta").equals(type)) return key;
        }
        return null;
    }

    private static JsonObject policy(Backend backend, String document, String account, String number, String country) {
        for (JsonElement e : backend.list("polizas")) {
            JsonObject policy = e.getAsJsonObject();
            if (text(policy, "documento").equals(document.trim()) && text(policy, "cuenta").equals(account)
                    && text(policy, "poliza").equals(number) && text(policy, "pais").equalsIgnoreCase(country))
                return policy;
        }
        return null;
    }

    /** A new affiliate in AccountApi's list, with the holder's name, logged out. */
    private static JsonObject affiliate(Backend backend, JsonObject holder, String user, String password, String accountId) {
        JsonObject affiliate = new JsonObject();
        affiliate.addProperty("id_afiliado", backend.nextId("afiliados", "id_afiliado"));
        affiliate.addProperty("usuario", user);
        affiliate.addProperty("contrasena", password);
        affiliate.addProperty("nombre", text(holder, "nombre"));
        affiliate.addProperty("apellido", text(holder, "apellido"));
        affiliate.addProperty("foto_afiliado", "");
        affiliate.addProperty("pais", text(holder, "pais"));
        affiliate.addProperty("id_cuenta", accountId);
        affiliate.add("token", null);
        backend.list("afiliados").add(affiliate);
        return affiliate;
    }

    private static boolean mailTaken(Backend backend, String mail) {
        for (String list : new String[]{"afiliados", "beneficiarios"})
            for (JsonElement e : backend.list(list))
                if (text(e.getAsJsonObject(), "correo").equalsIgnoreCase(mail)) return true;
        return false;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement e : values) if (e.getAsString().equals(value)) return true;
        return false;
    }

    /** A refused sign-up: whether to offer password recovery, and the field at fault. */
    private static JsonObject formError(String message, boolean recoverPassword, String field) {
        JsonObject reply = Backend.fail(message);
        reply.addProperty("recuperar_contrasena", recoverPassword);
        reply.addProperty("campo", field);
        return reply;
    }

    /** A reply of the document sign-up: estado_respuesta AC, ALE, MSG or RED with its detail. */
    private static JsonObject status(String status, String detail) {
        JsonObject reply = new JsonObject();
        reply.addProperty("estado_respuesta", status);
        reply.addProperty("detalle", detail);
        return reply;
    }

    /** A one-page PDF with one line of text. */
    private static byte[] pdf(String line) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
