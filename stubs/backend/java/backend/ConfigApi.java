/* Part of the server stand-in (see Backend): the endpoints for custom-app codes, countries and external video-call codes. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.security.SecureRandom;

final class ConfigApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ConfigApi() {
    }

    static void register(Backend backend) {
        // The custom-app host (setting custom_app): a code gives the look of its app.
        backend.route("custom/codigo_aplicacion_personalizada", request -> {
            JsonObject app = backend.find("aplicaciones_personalizadas", "codigo", request.field("codigo").trim());
            if (app == null) return Backend.fail("El código " + request.field("codigo") + " no corresponde a ninguna aplicación");
            JsonObject reply = Backend.ok("Configuración encontrada");
            for (String key : new String[]{"logo_main", "primary_color", "accent_color"}) reply.add(key, app.get(key));
            return reply;
        });
        // The logos named by logo_main, on the same host: a square in the app's primary colour.
        for (JsonElement e : backend.list("aplicaciones_personalizadas")) {
            String logo = e.getAsJsonObject().get("logo_main").getAsString();
            backend.route("custom/" + logo, request -> {
                JsonObject app = backend.find("aplicaciones_personalizadas", "logo_main", logo);
                return app == null ? Backend.fail("No existe " + logo) : TrackingApi.square(Color.decode(app.get("primary_color").getAsString()));
            });
        }

        // The countries an external video call can be requested for (the countries of account.json).
        backend.route("listar_paises", request -> {
            JsonArray countries = new JsonArray();
            for (JsonElement e : backend.list("paises")) {
                JsonObject country = new JsonObject();
                country.add("codigo", e.getAsJsonObject().get("codigo"));
                country.add("nombre", e.getAsJsonObject().get("nombre"));
                countries.add(country);
            }
            return countries;
        });

        // A code for the video call of an assistance (tracking's "asistencias" with mostrar_llamada 1),
        // "sent" to the affiliate: kept on the assistance.
        backend.route("solicitar_codigo_videollamada", request -> {
            JsonObject assistance = videoCall(backend, request);
            if (assistance == null) return answer(false, "La asistencia " + request.field("id_asistencia") + " no tiene videollamada");
            assistance.addProperty("codigo_videollamada", String.format("%06d", RANDOM.nextInt(1000000)));
            return answer(true, "Se ha enviado el código");
        });
        backend.route("validar_codigo_videollamada", request -> {
            JsonObject assistance = videoCall(backend, request);
            boolean valid = assistance != null && assistance.has("codigo_videollamada")
                    && assistance.get("codigo_videollamada").getAsString().equals(request.field("codigo").trim());
            return answer(valid, valid ? "Código válido" : "El código no es válido");
        });
    }

    /** The assistance of the number and country sent when it has a video call, or null. */
    private static JsonObject videoCall(Backend backend, Backend.Request request) {
        JsonObject assistance = backend.find("asistencias", "idasistencia", request.field("id_asistencia").trim());
        if (assistance == null || !request.field("pais").equals(assistance.get("pais").getAsString())) return null;
        return assistance.has("mostrar_llamada") && assistance.get("mostrar_llamada").getAsInt() == 1 ? assistance : null;
    }

    private static JsonObject answer(boolean valid, String message) {
        JsonObject reply = Backend.ok(message);
        reply.addProperty("valido", valid);
        return reply;
    }
}
