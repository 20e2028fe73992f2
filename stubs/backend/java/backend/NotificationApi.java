/* Part of the server stand-in (see Backend): the endpoints for notifications, the satisfaction survey, service detail and shopping list. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Notifications ("notificaciones") belong to an affiliate (cve_afiliado, pais) or to one of their
 * beneficiaries (id_beneficiario, "0" for the affiliate) and carry what the app lists
 * (titulo_notificacion, mensaje, fecha, tipo_msj, idasistencia, numero) and the name of their icon
 * ("icono"); listing them marks them seen ("vista"). The survey questions
 * ("preguntas_encuesta") are per country; the answers are kept in "encuestas". The services an
 * affiliate has to pay ("compras") are paid on the billing page, which reports them unpaid.
 */
final class NotificationApi {

    /** Notifications sent per page. */
    static final int PAGE = 5;

    private NotificationApi() {
    }

    static void register(Backend backend) {
        backend.route("listar_notificaciones", r -> {
            int from = r.field("limitador").isEmpty() ? 0 : Integer.parseInt(r.field("limitador"));
            String beneficiary = r.field("idbeneficiario");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : backend.list("notificaciones")) {
                JsonObject n = e.getAsJsonObject();
                if (!TrackingApi.text(n, "cve_afiliado").equals(r.field("cveafiliado")) || !TrackingApi.text(n, "pais").equals(r.field("country"))) continue;
                if (!beneficiary.isEmpty() && !beneficiary.equals("0") && !beneficiary.equals(TrackingApi.text(n, "id_beneficiario"))) continue;
                mine.add(n);
            }
            // Newest first.
            mine.sort((a, b) -> TrackingApi.text(b, "fecha").compareTo(TrackingApi.text(a, "fecha")));
            JsonArray page = new JsonArray();
            for (int i = from; i < mine.size() && i < from + PAGE; i++) {
                JsonObject n = mine.get(i);
                JsonObject row = new JsonObject();
                for (String key : new String[]{"titulo_notificacion", "mensaje", "fecha", "tipo_msj", "idasistencia"})
                    row.addProperty(key, TrackingApi.text(n, key));
                if (!TrackingApi.text(n, "icono").isEmpty()) row.addProperty("url_icono", backend.url() + "images/" + TrackingApi.text(n, "icono"));
                if (n.has("numero")) row.addProperty("numero", TrackingApi.text(n, "numero"));
                n.addProperty("vista", true);
                page.add(row);
            }
            JsonObject reply = Backend.ok(mine.isEmpty() ? "No tienes notificaciones" : "");
            reply.addProperty("incremento", from + page.size());
            reply.add("notificaciones", page);
            return reply;
        });
        // The notifications' icons, named by "icono": a square in a colour of its own.
        Set<String> icons = new TreeSet<>();
        for (JsonElement e : backend.list("notificaciones")) icons.add(TrackingApi.text(e.getAsJsonObject(), "icono"));
        for (String name : icons)
            if (!name.isEmpty() && !name.contains("/")) backend.route("images/" + name, r -> TrackingApi.square(new Color(name.hashCode() & 0xFFFFFF)));

        backend.route("preguntas_encuesta", r -> {
            JsonArray questions = new JsonArray();
            for (JsonElement e : backend.list("preguntas_encuesta")) {
                JsonObject q = e.getAsJsonObject();
                if (!TrackingApi.text(q, "pais").equals(r.field("pais"))) continue;
                JsonObject question = q.deepCopy();
                question.remove("pais");
                questions.add(question);
            }
            if (questions.size() == 0) return Backend.fail("No hay encuesta disponible");
            JsonObject reply = Backend.ok("");
            reply.add("preguntas", questions);
            return reply;
        });
        backend.route("responder_encuesta", r -> {
            JsonObject a = backend.find("asistencias", "idasistencia", r.field("idasistencia"));
            if (a == null || !TrackingApi.text(a, "pais").equals(r.field("country")))
                return Backend.fail("No se encontró la asistencia " + r.field("idasistencia"));
            if (backend.find("encuestas", "idasistencia", r.field("idasistencia")) != null)
                return Backend.fail("La encuesta de la asistencia " + r.field("idasistencia") + " ya fue respondida");
            JsonArray answers;
            try {
                answers = JsonParser.parseString(r.field("respuestas")).getAsJsonArray();
            } catch (RuntimeException notAList) {
                return Backend.fail("Respuestas no válidas");
            }
            for (JsonElement e : answers) {
                JsonObject answer = e.getAsJsonObject();
                JsonObject question = null;
                for (JsonElement q : backend.list("preguntas_encuesta"))
                    if (TrackingApi.text(q.getAsJsonObject(), "id").equals(TrackingApi.text(answer, "id"))
                            && TrackingApi.text(q.getAsJsonObject(), "pais").equals(r.field("country"))) question = q.getAsJsonObject();
                if (question == null) return Backend.fail("Pregunta desconocida: " + TrackingApi.text(answer, "id"));
                String value = TrackingApi.text(answer, "respuesta");
                if (TrackingApi.text(question, "tipo").equals("estrella")) {
                    int stars = value.matches("\\d+") ? Integer.parseInt(value) : 0;
                    if (stars < 1 || stars > Integer.parseInt(TrackingApi.text(question, "rango")))
                        return Backend.fail("Califica la pregunta: " + TrackingApi.text(question, "pregunta"));
                } else if (TrackingApi.text(question, "tipo").equals("lista")) {
                    boolean known = false;
                    for (JsonElement option : question.getAsJsonArray("valores"))
                        known |= TrackingApi.text(option.getAsJsonObject(), "valor").equals(value);
                    if (!known) return Backend.fail("Elige una opción: " + TrackingApi.text(question, "pregunta"));
                }
            }
            JsonObject survey = new JsonObject();
            survey.addProperty("idasistencia", r.field("idasistencia"));
            survey.addProperty("pais", r.field("country"));
            survey.add("respuestas", answers);
            backend.list("encuestas").add(survey);
            JsonObject reply = Backend.ok("Gracias por responder la encuesta");
            reply.addProperty("idasistencia", r.field("idasistencia"));
            return reply;
        });

        backend.route("lista_compras", r -> {
            JsonArray services = new JsonArray();
            for (JsonElement e : backend.list("compras")) {
                JsonObject c = e.getAsJsonObject();
                if (!TrackingApi.text(c, "cve_afiliado").equals(r.field("cveafiliado")) || !TrackingApi.text(c, "pais").equals(r.field("country"))
                        || !TrackingApi.text(c, "id_cuenta").equals(r.field("idcuenta"))) continue;
                JsonObject service = new JsonObject();
                for (String key : new String[]{"idprogramaservicio", "nombre_servicio", "costo"}) service.addProperty(key, TrackingApi.text(c, key));
                services.add(service);
            }
            JsonObject reply = Backend.ok(services.size() == 0 ? "No tienes compras" : "");
            reply.add("servicios", services);
            return reply;
        });
        backend.route("detalle_servicio", r -> {
            if (r.field("token").isEmpty() || (backend.find("afiliados", "token", r.field("token")) == null
                    && backend.find("beneficiarios", "token", r.field("token")) == null))
                return Backend.fail("Su sesión caducó");
            if (r.field("idprogramaservicio").isEmpty()) return Backend.fail("No se indicó el servicio a pagar");
            JsonObject c = backend.find("compras", "idprogramaservicio", r.field("idprogramaservicio"));
            if (c == null) return Backend.fail("No se encontró el servicio " + r.field("idprogramaservicio"));
            JsonObject reply = Backend.ok("");
            for (String key : new String[]{"nombre_servicio", "descripcion", "costo"}) reply.addProperty(key, TrackingApi.text(c, key));
            reply.addProperty("url_pago", backend.url() + "facturacion/pago?idprogramaservicio=" + TrackingApi.text(c, "idprogramaservicio"));
            return reply;
        });

        // The billing page (a stand-in of the payment gateway): no card is ever charged here, so
        // it notes the attempt and answers that the service stays unpaid.
        backend.route("facturacion/pago", r -> {
            String reference = !r.field("idprogramaservicio").isEmpty() ? "servicio " + r.field("idprogramaservicio") : "asistencia " + r.field("idasistencia");
            JsonObject payment = new JsonObject();
            payment.addProperty("referencia", reference);
            payment.addProperty("estado", "no_pagado");
            backend.list("pagos").add(payment);
            return "<html><body><h1>Pago no realizado</h1><p>El pago de " + reference + " no se completó: sigue pendiente.</p></body></html>";
        });
    }
}
