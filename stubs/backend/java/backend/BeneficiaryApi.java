/* Part of the server stand-in (see Backend): the endpoints for beneficiaries and their coordinates. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The beneficiaries live in the state list "beneficiarios" (seeded by data/account.json, where
 * they can log in with their mail and password): whose they are (id_afiliado), the data the
 * form edits, their session token and the last position their phone sent (latitud, longitud).
 * The relationships to choose from are in "parentescos". Every call with a token must come from
 * a session of the affiliate or of one of its beneficiaries.
 */
final class BeneficiaryApi {

    private static final String[] FORM = {"nombre", "apellido", "tipo_documento", "documento", "fecha_nacimiento", "telefono", "correo", "parentesco"};

    private BeneficiaryApi() {
    }

    static void register(Backend backend) {
        backend.route("parentescos", r -> {
            JsonObject reply = Backend.ok("");
            reply.add("parentescos", backend.list("parentescos"));
            return reply;
        });

        backend.route("listar_beneficiarios", r -> {
            if (!signedIn(backend, r)) return Backend.fail("Su sesión caducó");
            JsonArray rows = new JsonArray();
            for (JsonObject beneficiary : of(backend, r.field("id_afiliado"))) rows.add(row(beneficiary));
            JsonObject reply = Backend.ok(rows.size() == 0 ? "No tiene beneficiarios registrados" : "");
            reply.add("beneficiarios", rows);
            return reply;
        });

        backend.route("detalle_beneficiario", r -> {
            if (!signedIn(backend, r)) return Backend.fail("Su sesión caducó");
            JsonObject beneficiary = find(backend, r);
            if (beneficiary == null) return Backend.fail("El beneficiario ya no existe");
            JsonObject reply = Backend.ok("");
            JsonArray rows = new JsonArray();
            rows.add(row(beneficiary));
            reply.add("beneficiarios", rows);
            return reply;
        });

        backend.route("crear_beneficiarios", r -> {
            if (!signedIn(backend, r)) return Backend.fail("Su sesión caducó");
            String wrong = check(backend, r, null);
            if (wrong != null) return Backend.fail(wrong);
            JsonObject beneficiary = new JsonObject();
            beneficiary.addProperty("id_beneficiario", backend.nextId("beneficiarios", "id_beneficiario"));
            beneficiary.addProperty("id_afiliado", r.field("id_afiliado"));
            for (String key : FORM) beneficiary.addProperty(key, r.field(key).trim());
            beneficiary.add("token", null);
            backend.list("beneficiarios").add(beneficiary);
            return Backend.ok(r.field("nombre").trim() + " es ahora su beneficiario");
        });

        backend.route("editar_beneficiarios", r -> {
            if (!signedIn(backend, r)) return Backend.fail("Su sesión caducó");
            JsonObject beneficiary = find(backend, r);
            if (beneficiary == null) return Backend.fail("El beneficiario ya no existe");
            String wrong = check(backend, r, beneficiary);
            if (wrong != null) return Backend.fail(wrong);
            for (String key : FORM) beneficiary.addProperty(key, r.field(key).trim());
            return Backend.ok("Se guardaron los datos de " + r.field("nombre").trim());
        });

        backend.route("eliminar_beneficiarios", r -> {
            if (!signedIn(backend, r)) return Backend.fail("Su sesión caducó");
            JsonObject beneficiary = find(backend, r);
            if (beneficiary == null) return Backend.fail("El beneficiario ya no existe");
            backend.list("beneficiarios").remove(beneficiary);
            return Backend.ok(text(beneficiary, "nombre") + " ya no es su beneficiario");
        });

        // A beneficiary's phone reports where it is; only its own session may do so.
        backend.route("enviar_coordenadas_beneficiario", r -> {
            JsonObject beneficiary = find(backend, r);
            if (beneficiary == null) return Backend.fail("El beneficiario ya no existe");
            if (r.field("token").isEmpty() || !r.field("token").equals(text(beneficiary, "token")))
                return Backend.fail("Su sesión caducó");
            beneficiary.addProperty("latitud", Double.parseDouble(r.field("latitud")));
            beneficiary.addProperty("longitud", Double.parseDouble(r.field("longitud")));
            return Backend.ok("Ubicación recibida");
        });

        backend.route("coordenadas_beneficiarios", r -> {
            if (!signedIn(backend, r)) return Backend.fail("Su sesión caducó");
            JsonArray rows = new JsonArray();
            for (JsonObject beneficiary : of(backend, r.field("id_afiliado"))) {
                if (!beneficiary.has("latitud")) continue;
                JsonObject row = new JsonObject();
                row.addProperty("nombre", text(beneficiary, "nombre") + " " + text(beneficiary, "apellido"));
                row.add("latitud", beneficiary.get("latitud"));
                row.add("longitud", beneficiary.get("longitud"));
                rows.add(row);
            }
            JsonObject reply = Backend.ok("");
            reply.add("beneficiarios", rows);
            return reply;
        });
    }

    /** Whether the token is a session of the affiliate or of one of its beneficiaries. */
    private static boolean signedIn(Backend backend, Backend.Request r) {
        String token = r.field("token");
        if (token.isEmpty()) return false;
        JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
        if (affiliate != null && token.equals(text(affiliate, "token"))) return true;
        for (JsonObject beneficiary : of(backend, r.field("id_afiliado")))
            if (token.equals(text(beneficiary, "token"))) return true;
        return false;
    }

    /** The affiliate's beneficiary named by id_beneficiario, or null. */
    private static JsonObject find(Backend backend, Backend.Request r) {
        for (JsonObject beneficiary : of(backend, r.field("id_afiliado")))
            if (text(beneficiary, "id_beneficiario").equals(r.field("id_beneficiario"))) return beneficiary;
        return null;
    }

    private static java.util.List<JsonObject> of(Backend backend, String affiliateId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : backend.list("beneficiarios"))
            if (text(e.getAsJsonObject(), "id_afiliado").equals(affiliateId)) list.add(e.getAsJsonObject());
        return list;
    }

    /** What is wrong with the form sent, or null. The mail, if given, is also a login. */
    private static String check(Backend backend, Backend.Request r, JsonObject self) {
        if (r.field("nombre").trim().isEmpty() || r.field("apellido").trim().isEmpty()) return "Ingrese el nombre y el apellido";
        if (backend.find("parentescos", "id", r.field("parentesco")) == null) return "Seleccione el parentesco";
        String mail = r.field("correo").trim();
        if (!mail.isEmpty()) {
            for (String list : new String[]{"afiliados", "beneficiarios"})
                for (JsonElement e : backend.list(list))
                    if (e.getAsJsonObject() != self && text(e.getAsJsonObject(), "correo").equalsIgnoreCase(mail))
                        return "El correo " + mail + " ya está registrado";
        }
        return null;
    }

    /** The beneficiary as the app reads it (no password, session or position). */
    private static JsonObject row(JsonObject beneficiary) {
        JsonObject row = new JsonObject();
        row.addProperty("id_beneficiario", text(beneficiary, "id_beneficiario"));
        for (String key : FORM) row.addProperty(key, text(beneficiary, key));
        return row;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
