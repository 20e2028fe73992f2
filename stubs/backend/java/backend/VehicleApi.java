/* Part of the server stand-in (see Backend): the endpoints for vehicles: brands, models, list, add, edit, delete, used vehicles. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The affiliates' vehicles live in the state list "vehiculos" (seeded by vehicles.json): whose it
 * is (id_afiliado, id_cuenta), what it is (id_vehiculo, anio, marca: a brand's name, modelo: a
 * model's id, color, placa) and vehiculo_usado (true for one registered during an assistance
 * request, which the affiliate's own list leaves out). The brands of each country and their
 * models are in "marcas"; an affiliate may have at most "limite_vehiculos" vehicles of its own.
 * The vehicle types of the used-vehicle form, with the fields each asks for, are in
 * "tipos_vehiculo". The accounts a vehicle can belong to are the affiliate records that share the
 * affiliate's mail (one per account, data/account.json).
 */
final class VehicleApi {

    /** Vehicles per page of the picker of an assistance request. */
    private static final int PAGE = 10;

    private VehicleApi() {
    }

    static void register(Backend backend) {
        backend.route("marcas_vehiculo", r -> {
            JsonArray brands = new JsonArray();
            for (JsonElement e : backend.list("marcas")) {
                JsonObject brand = e.getAsJsonObject();
                if (!text(brand, "pais").equals(r.field("pais"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("nombre", text(brand, "nombre"));
                brands.add(row);
            }
            JsonObject reply = Backend.ok(brands.size() == 0 ? "No hay marcas de vehículos para su país" : "");
            reply.add("marcas", brands);
            return reply;
        });

        backend.route("modelos_vehiculo", r -> {
            JsonObject brand = brand(backend, r.field("pais"), r.field("marca"));
            if (brand == null) return Backend.fail("La marca " + r.field("marca") + " no existe");
            JsonObject reply = Backend.ok("");
            reply.add("modelos", brand.getAsJsonArray("modelos"));
            return reply;
        });

        backend.route("cuentas_afiliado", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            if (affiliate == null) return Backend.fail("El afiliado no existe");
            JsonArray accounts = new JsonArray();
            for (JsonObject one : accounts(backend, affiliate)) {
                JsonObject account = backend.find("cuentas", "id_cuenta", text(one, "id_cuenta"));
                JsonObject row = new JsonObject();
                row.addProperty("descripcion", text(account, "nombre"));
                row.addProperty("id_cuenta", text(one, "id_cuenta"));
                row.addProperty("id_afiliado", text(one, "id_afiliado"));
                accounts.add(row);
            }
            JsonObject reply = Backend.ok("");
            reply.add("cuentas", accounts);
            return reply;
        });

        backend.route("vehiculos_afiliado", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            if (affiliate == null || !text(affiliate, "pais").equals(r.field("pais")))
                return Backend.fail("El afiliado no existe");
            JsonArray rows = new JsonArray();
            for (JsonObject vehicle : own(backend, affiliate)) rows.add(row(backend, vehicle));
            JsonObject reply = Backend.ok(rows.size() == 0 ? "No tiene vehículos registrados" : "");
            reply.add("vehiculos", rows);
            reply.addProperty("agregar", rows.size() < limit(backend));
            return reply;
        });

        backend.route("registrar_vehiculos", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            if (affiliate == null || !text(affiliate, "pais").equals(r.field("pais")))
                return Backend.fail("El afiliado no existe");
            JsonArray sent = JsonParser.parseString(r.field("vehiculos")).getAsJsonArray();
            if (sent.size() > limit(backend)) return Backend.fail("Solo puede registrar " + limit(backend) + " vehículos");
            Set<String> accountIds = new HashSet<>();
            for (JsonObject one : accounts(backend, affiliate)) accountIds.add(text(one, "id_cuenta"));
            Set<String> plates = new HashSet<>();
            for (JsonElement e : sent) {
                JsonObject vehicle = e.getAsJsonObject();
                String plate = text(vehicle, "placa").trim().toUpperCase();
                if (plate.isEmpty()) return Backend.fail("Ingrese la placa del vehículo");
                if (!plates.add(plate)) return Backend.fail("La placa " + plate + " está repetida");
                JsonObject brand = brand(backend, r.field("pais"), text(vehicle, "marca"));
                if (brand == null) return Backend.fail("Seleccione la marca del vehículo " + plate);
                if (model(brand, text(vehicle, "modelo")) == null) return Backend.fail("Seleccione el modelo del vehículo " + plate);
                if (!accountIds.contains(text(vehicle, "id_cuenta"))) return Backend.fail("Seleccione la cuenta del vehículo " + plate);
            }
            // The list sent replaces the affiliate's own vehicles; a plate kept keeps its id.
            JsonArray all = backend.list("vehiculos");
            JsonArray kept = new JsonArray();
            for (JsonElement e : all) {
                JsonObject vehicle = e.getAsJsonObject();
                if (!text(vehicle, "id_afiliado").equals(text(affiliate, "id_afiliado")) || used(vehicle)) kept.add(vehicle);
            }
            String nextId = backend.nextId("vehiculos", "id_vehiculo");
            for (JsonElement e : sent) {
                JsonObject in = e.getAsJsonObject();
                String plate = text(in, "placa").trim().toUpperCase();
                JsonObject old = null;
                for (JsonObject vehicle : own(backend, affiliate)) if (text(vehicle, "placa").equals(plate)) old = vehicle;
                JsonObject vehicle = new JsonObject();
                if (old != null) {
                    vehicle.addProperty("id_vehiculo", text(old, "id_vehiculo"));
                } else {
                    vehicle.addProperty("id_vehiculo", nextId);
                    nextId = String.valueOf(Long.parseLong(nextId) + 1);
                }
                vehicle.addProperty("id_afiliado", text(affiliate, "id_afiliado"));
                vehicle.addProperty("id_cuenta", text(in, "id_cuenta"));
                vehicle.addProperty("anio", text(in, "anio"));
                vehicle.addProperty("marca", text(in, "marca"));
                vehicle.addProperty("modelo", text(in, "modelo"));
                vehicle.addProperty("color", text(in, "color"));
                vehicle.addProperty("placa", plate);
                vehicle.addProperty("vehiculo_usado", false);
                kept.add(vehicle);
            }
            backend.data.add("vehiculos", kept);
            return Backend.ok(sent.size() == 1 ? "Tiene 1 vehículo registrado" : "Tiene " + sent.size() + " vehículos registrados");
        });

        // The vehicles that can be picked for a service, used ones included, a page at a time.
        backend.route("vehiculos_servicio", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            if (affiliate == null || !text(affiliate, "pais").equals(r.field("pais")))
                return Backend.fail("El afiliado no existe");
            JsonArray rows = new JsonArray();
            int page = r.field("pagina").isEmpty() ? 0 : Integer.parseInt(r.field("pagina"));
            int index = 0;
            for (JsonElement e : backend.list("vehiculos")) {
                JsonObject vehicle = e.getAsJsonObject();
                if (!text(vehicle, "id_afiliado").equals(text(affiliate, "id_afiliado"))) continue;
                if (index++ / PAGE == page) rows.add(pick(backend, vehicle));
            }
            JsonObject reply = Backend.ok(rows.size() == 0 ? "No tiene vehículos registrados para este servicio" : "");
            reply.addProperty("crear_vehiculo", !types(backend, r.field("pais")).isEmpty());
            reply.add("vehiculos", rows);
            return reply;
        });

        backend.route("informacion_vehiculos", r -> {
            JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_afiliado"));
            if (affiliate == null || !text(affiliate, "pais").equals(r.field("pais")))
                return Backend.fail("El afiliado no existe");
            JsonArray rows = new JsonArray();
            for (JsonElement e : backend.list("vehiculos")) {
                JsonObject vehicle = e.getAsJsonObject();
                if (text(vehicle, "id_afiliado").equals(text(affiliate, "id_afiliado"))) rows.add(pick(backend, vehicle));
            }
            JsonObject reply = Backend.ok(rows.size() == 0 ? "No tiene vehículos registrados" : "");
            reply.add("vehiculos", rows);
            return reply;
        });

        backend.route("formulario_vehiculo_usado", r -> {
            List<JsonObject> types = types(backend, r.field("pais"));
            if (types.isEmpty()) return status("MSG", "No es posible registrar vehículos en su país");
            JsonArray rows = new JsonArray();
            for (JsonObject type : types) {
                JsonObject row = new JsonObject();
                row.addProperty("id_tipo_vehiculo", text(type, "id_tipo_vehiculo"));
                row.addProperty("tipo_vehiculo", text(type, "tipo_vehiculo"));
                rows.add(row);
            }
            JsonObject reply = status("AC", "");
            reply.add("tipo_vehiculo", new JsonObject());
            reply.add("tipos_vehiculo", rows);
            return reply;
        });

        backend.route("campos_tipo_vehiculo", r -> {
            for (JsonObject type : types(backend, r.field("pais"))) {
                if (!text(type, "id_tipo_vehiculo").equals(r.field("id_tipo_vehiculo"))) continue;
                JsonObject reply = status("AC", "");
                reply.add("campos", type.getAsJsonArray("campos"));
                return reply;
            }
            return status("MSG", "Ese tipo de vehículo no se puede registrar en su país");
        });
    }

    /**
     * Registers the used vehicle an assistance request brings (datos_vehiculo_nuevo: the answers
     * of the used-vehicle form, [{"PLACA": ...}, ..., {"TIPO_VEHICULO": id}]) as the affiliate's,
     * for the request endpoints to call; answers its id, or null when the request brings none.
     */
    static String registerUsed(Backend backend, String affiliateId, String accountId, String data) {
        if (data == null || data.trim().isEmpty() || data.trim().equals("[]")) return null;
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id_vehiculo", backend.nextId("vehiculos", "id_vehiculo"));
        vehicle.addProperty("id_afiliado", affiliateId);
        vehicle.addProperty("id_cuenta", accountId);
        for (JsonElement e : JsonParser.parseString(data).getAsJsonArray())
            for (java.util.Map.Entry<String, JsonElement> answer : e.getAsJsonObject().entrySet())
                vehicle.add(answer.getKey().toLowerCase(), answer.getValue());
        vehicle.addProperty("vehiculo_usado", true);
        backend.list("vehiculos").add(vehicle);
        return text(vehicle, "id_vehiculo");
    }

    /** A row of the affiliate's list: the vehicle with its model's and account's names. */
    private static JsonObject row(Backend backend, JsonObject vehicle) {
        JsonObject row = vehicle.deepCopy();
        JsonObject model = model(brand(backend, country(backend, vehicle), text(vehicle, "marca")), text(vehicle, "modelo"));
        row.addProperty("nombre_modelo", text(model, "nombre"));
        row.addProperty("nombre_cuenta", text(backend.find("cuentas", "id_cuenta", text(vehicle, "id_cuenta")), "nombre"));
        return row;
    }

    /** A vehicle as the picker of an assistance request shows it. */
    private static JsonObject pick(Backend backend, JsonObject vehicle) {
        JsonObject model = model(brand(backend, country(backend, vehicle), text(vehicle, "marca")), text(vehicle, "modelo"));
        String name = model == null ? text(vehicle, "modelo") : text(model, "nombre");
        JsonObject row = new JsonObject();
        row.addProperty("id", text(vehicle, "id_vehiculo"));
        row.addProperty("descripcion", (text(vehicle, "marca") + " " + name + " " + text(vehicle, "anio")).trim() + " - " + text(vehicle, "placa"));
        row.addProperty("vehiculo_usado", used(vehicle));
        return row;
    }

    /** The affiliate's own vehicles (not the used ones registered during a request). */
    private static List<JsonObject> own(Backend backend, JsonObject affiliate) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : backend.list("vehiculos")) {
            JsonObject vehicle = e.getAsJsonObject();
            if (text(vehicle, "id_afiliado").equals(text(affiliate, "id_afiliado")) && !used(vehicle)) own.add(vehicle);
        }
        return own;
    }

    /** The affiliate records of the same person (same mail), one per account. */
    private static List<JsonObject> accounts(Backend backend, JsonObject affiliate) {
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonElement e : backend.list("afiliados")) {
            JsonObject other = e.getAsJsonObject();
            if (other == affiliate || !text(affiliate, "correo").isEmpty() && text(other, "correo").equalsIgnoreCase(text(affiliate, "correo")))
                accounts.add(other);
        }
        return accounts;
    }

    private static JsonObject brand(Backend backend, String country, String name) {
        for (JsonElement e : backend.list("marcas")) {
            JsonObject brand = e.getAsJsonObject();
            if (text(brand, "pais").equals(country) && text(brand, "nombre").equalsIgnoreCase(name)) return brand;
        }
        return null;
    }

    private static JsonObject model(JsonObject brand, String id) {
        if (brand == null) return null;
        for (JsonElement e : brand.getAsJsonArray("modelos"))
            if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The vehicle types of the used-vehicle form in a country. */
    private static List<JsonObject> types(Backend backend, String country) {
        List<JsonObject> types = new ArrayList<>();
        for (JsonElement e : backend.list("tipos_vehiculo"))
            if (text(e.getAsJsonObject(), "pais").equals(country)) types.add(e.getAsJsonObject());
        return types;
    }

    private static String country(Backend backend, JsonObject vehicle) {
        return text(backend.find("afiliados", "id_afiliado", text(vehicle, "id_afiliado")), "pais");
    }

    private static int limit(Backend backend) {
        return backend.data.get("limite_vehiculos").getAsInt();
    }

    private static boolean used(JsonObject vehicle) {
        return vehicle.has("vehiculo_usado") && vehicle.get("vehiculo_usado").getAsBoolean();
    }

    /** A reply in the status form (estatus AC / MSG) the used-vehicle form reads. */
    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("estatus", status);
        reply.addProperty("mensaje", message);
        return reply;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
