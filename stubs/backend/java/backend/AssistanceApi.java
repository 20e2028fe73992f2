/* Part of the server stand-in (see Backend): the endpoints for plans, families, services, questions and requesting an assistance (now or scheduled). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * An account ("cuentas", account.json) has plans ("planes"), a plan has families ("familias") and
 * a family has services ("servicios"), each with the events an affiliate may use ("eventos": a
 * number or "Ilimitado"); a "Compartido" plan shares "num_eventos" among its services. A request
 * creates an assistance in "asistencias" (listed by the tracking endpoints), unless the service
 * asks questions first ("preguntas"): then the reply carries them and the answers come with
 * "programar_asistencia", which also takes the scheduled requests (with a date and hour).
 */
final class AssistanceApi {

    private static final String UNLIMITED = "Ilimitado";

    private AssistanceApi() {
    }

    static void register(Backend backend) {
        // The icons of plans, families and services: a square of a colour of their own.
        java.util.Set<String> icons = new java.util.TreeSet<>();
        for (String list : new String[]{"planes", "familias", "servicios"})
            for (JsonElement e : backend.list(list)) icons.add(text(e.getAsJsonObject(), "icono"));
        for (String icon : icons) backend.route("iconos/" + icon, r -> square(new Color(icon.hashCode() & 0xFFFFFF)));
        // The icon host's service icon, which the vehicle picker of a request shows.
        backend.route("media/icono-servicio/ASESOR_DE_EMERGENCIA.png", r -> square(new Color(0xC62828)));

        backend.route("planes_usuario", r -> {
            JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_cliente"));
            if (affiliate == null) return Backend.fail("El afiliado no está registrado");
            JsonArray plans = new JsonArray();
            for (JsonObject plan : all(backend, "planes", "id_cuenta", r.field("id_cuenta"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id_programa", "programa"}) item.add(key, plan.get(key));
                item.addProperty("url_icono_plan", icon(backend, plan));
                plans.add(item);
            }
            if (plans.size() == 0) return Backend.fail("La cuenta no tiene planes");
            JsonObject reply = Backend.ok("");
            reply.add("planes", plans);
            return reply;
        });
        backend.route("servicios_usuario", r -> {
            JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_cliente"));
            JsonObject plan = backend.find("planes", "id_programa", r.field("id_plan"));
            if (affiliate == null || plan == null || !text(plan, "id_cuenta").equals(r.field("id_cuenta")))
                return Backend.fail("El plan no pertenece a la cuenta");
            JsonArray families = new JsonArray();
            for (JsonObject family : all(backend, "familias", "id_programa", text(plan, "id_programa"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id_familia", "nombre_grupo"}) item.add(key, family.get(key));
                item.addProperty("url_icono", icon(backend, family));
                JsonArray services = new JsonArray();
                for (JsonObject service : all(backend, "servicios", "id_familia", text(family, "id_familia"))) {
                    if (!text(service, "id_programa").equals(text(plan, "id_programa"))) continue;
                    JsonObject tile = new JsonObject();
                    for (String key : new String[]{"id_servicio", "id_programa_servicio", "etiqueta", "tipo_asistencia", "es_videollamada", "estatus", "programada"})
                        tile.add(key, service.get(key));
                    tile.addProperty("url_icono", icon(backend, service));
                    String left = eventsLeft(backend, service, r.field("cve_cliente"));
                    tile.addProperty("disponibles", left);
                    tile.addProperty("eventos", left);
                    services.add(tile);
                }
                item.add("servicios", services);
                families.add(item);
            }
            JsonObject reply = Backend.ok("");
            reply.add("familias", families);
            reply.addProperty("tipo_evento", text(plan, "tipo_evento"));
            reply.addProperty("num_eventos", "Compartido".equals(text(plan, "tipo_evento"))
                    ? String.valueOf(Integer.parseInt(text(plan, "num_eventos")) - used(backend, r.field("cve_cliente"), "id_plan", text(plan, "id_programa")))
                    : text(plan, "num_eventos"));
            return reply;
        });
        backend.route("validar_preguntas_servicio", r -> {
            JsonObject service = backend.find("servicios", "id_servicio", r.field("id_servicio"));
            if (service == null) return Backend.fail("El servicio no existe");
            JsonObject reply = Backend.ok("");
            reply.addProperty("preguntas", questions(service, "preguntas") != null || questions(service, "preguntas_programada") != null);
            return reply;
        });
        // A service with questions answers with them: the request is made again with the answers.
        backend.route("validar_servicio", r -> {
            JsonObject service = backend.find("servicios", "id_servicio", r.field("id_servicio"));
            JsonObject reply = new JsonObject();
            reply.add("preguntas", new JsonArray());
            if (service == null || !text(service, "id_programa_servicio").equals(r.field("id_programa_servicio"))) {
                reply.addProperty("mensaje", "El servicio no existe");
                return reply;
            }
            if (!session(backend, r)) {
                reply.addProperty("mensaje", "Su sesión caducó");
                return reply;
            }
            // A scheduled request asks the questions of the schedule, if the service has them.
            JsonArray questions = "PRO".equals(r.field("es_emergencia")) && questions(service, "preguntas_programada") != null
                    ? questions(service, "preguntas_programada") : questions(service, "preguntas");
            if (questions != null) {
                reply.addProperty("mensaje", "Responde las preguntas del servicio");
                reply.add("preguntas", questions);
                return reply;
            }
            JsonObject assistance = create(backend, r, service, r.field("es_emergencia"), r.field("fecha_programacion"), r.field("hora_programacion"));
            reply.addProperty("mensaje", message(assistance));
            return reply;
        });
        // The questions asked when a service is scheduled, under their English keys.
        backend.route("preguntas", r -> {
            JsonObject service = backend.find("servicios", "id_servicio", r.field("id_servicio"));
            JsonArray questions = service == null ? null : questions(service, "preguntas_programada");
            return questions == null ? new JsonArray() : questions;
        });
        // A scheduled request (with a date), or a request with the answers to the service's questions.
        backend.route("programar_asistencia", r -> {
            JsonObject service = backend.find("servicios", "id_servicio", r.field("id_servicio"));
            if (service == null || !text(service, "id_programa_servicio").equals(r.field("id_programa_servicio")))
                return Backend.fail("El servicio no existe");
            if (!session(backend, r)) return Backend.fail("Su sesión caducó");
            JsonObject answers = new JsonObject();
            for (Map.Entry<String, String> field : r.fields.entrySet())
                if (field.getKey().startsWith("respuestas[")) answers.addProperty(field.getKey().substring(11, field.getKey().length() - 1), field.getValue());
            for (String file : r.files.keySet())
                if (file.startsWith("imagenes[")) answers.addProperty(file.substring(9, file.length() - 1), file);
            // Scheduled: with a date, or when the answers are those of the service's schedule.
            boolean scheduled = !r.field("fecha_programacion").isEmpty();
            JsonArray scheduleQuestions = questions(service, "preguntas_programada");
            if (scheduleQuestions != null)
                for (JsonElement question : scheduleQuestions)
                    scheduled |= answers.has(text(question.getAsJsonObject(), "id"));
            JsonObject assistance = create(backend, r, service, scheduled ? "PRO" : "EME", r.field("fecha_programacion"), r.field("hora_programacion"));
            assistance.add("respuestas", answers);
            return Backend.ok(message(assistance));
        });
        // The affiliate's position, kept on its active scheduled assistances for their provider.
        backend.route("coordenadas_afiliado_programadas", r -> {
            JsonObject affiliate = backend.find("afiliados", "id_afiliado", r.field("id_afiliado"));
            if (affiliate == null) return Backend.fail("El afiliado no está registrado");
            for (JsonElement e : backend.list("asistencias")) {
                JsonObject assistance = e.getAsJsonObject();
                if (!text(assistance, "cve_afiliado").equals(text(affiliate, "cve_afiliado")) || !"PRO".equals(text(assistance, "prioridad_atencion"))
                        || !TrackingApi.active(assistance)) continue;
                assistance.addProperty("latitud_afiliado", r.field("latitud"));
                assistance.addProperty("longitud_afiliado", r.field("longitud"));
            }
            return Backend.ok("Ubicación recibida");
        });
        backend.route("informacion_servicio", r -> {
            JsonObject service = backend.find("servicios", "id_servicio", r.field("id_servicio"));
            if (service == null) return Backend.fail("El servicio no existe");
            JsonObject reply = Backend.ok(text(service, "descripcion"));
            reply.addProperty("titulo", service.has("titulo") ? text(service, "titulo") : text(service, "etiqueta"));
            JsonObject action = new JsonObject();
            action.addProperty("tipo", text(service, "tipo_asistencia"));
            action.addProperty("valor", text(service, "telefono"));
            reply.add("accion", action);
            return reply;
        });
        // The administrative entities of a country (tipo_entidad 1), or those within one of them (2).
        backend.route("listar_entidades", r -> {
            JsonArray entities = new JsonArray();
            for (JsonObject entity : all(backend, "entidades", "pais", r.field("pais"))) {
                if (!text(entity, "tipo_entidad").equals(r.field("tipo_entidad"))) continue;
                if ("2".equals(r.field("tipo_entidad")) && !text(entity, "id_entidad_padre").equals(r.field("id_entidad_padre"))) continue;
                JsonObject item = new JsonObject();
                item.add("id", entity.get("id"));
                item.add("descripcion", entity.get("descripcion"));
                entities.add(item);
            }
            JsonObject reply = Backend.ok("");
            reply.add("entidades", entities);
            return reply;
        });
        // The service the panic button of a plan requests.
        backend.route("configuracion_boton_panico", r -> {
            JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_afiliado"));
            JsonObject panic = backend.find("boton_panico", "id_programa", r.field("id_plan"));
            if (affiliate == null || panic == null) return Backend.fail("El plan no tiene botón de pánico");
            JsonObject service = backend.find("servicios", "id_servicio", text(panic, "id_servicio"));
            JsonObject reply = Backend.ok("");
            reply.addProperty("id_plan", text(service, "id_programa"));
            reply.addProperty("id_servicio", text(service, "id_servicio"));
            reply.addProperty("id_programa_servicio", text(service, "id_programa_servicio"));
            return reply;
        });
    }

    /** Records a new assistance of the requesting affiliate from the request's fields. */
    private static JsonObject create(Backend backend, Backend.Request r, JsonObject service, String priority, String date, String hour) {
        JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_cliente"));
        JsonObject assistance = new JsonObject();
        assistance.addProperty("idasistencia", backend.nextId("asistencias", "idasistencia"));
        assistance.addProperty("cve_afiliado", r.field("cve_cliente"));
        assistance.addProperty("id_afiliado", text(affiliate, "id_afiliado"));
        assistance.addProperty("id_beneficiario", r.field("id_beneficiario").isEmpty() ? "0" : r.field("id_beneficiario"));
        assistance.addProperty("pais", r.field("pais"));
        assistance.addProperty("id_cuenta", r.field("id_cuenta"));
        assistance.addProperty("id_plan", text(service, "id_programa"));
        assistance.addProperty("id_servicio", text(service, "id_servicio"));
        assistance.addProperty("id_programa_servicio", text(service, "id_programa_servicio"));
        assistance.addProperty("servicio", text(service, "etiqueta"));
        assistance.addProperty("tipo_asistencia", text(service, "tipo_asistencia"));
        assistance.addProperty("telefono", text(service, "telefono"));
        assistance.addProperty("prioridad_atencion", "PRO".equals(priority) ? "PRO" : "EME");
        assistance.addProperty("estado", "PRO".equals(priority) ? "PS" : "N");
        assistance.addProperty("fecha_registro", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        assistance.addProperty("fecha_programada", "PRO".equals(priority) && !date.isEmpty()
                ? LocalDate.parse(date, DateTimeFormatter.ofPattern("y-M-d")) + String.format(" %02d:00:00", hour.matches("\\d+") ? Integer.parseInt(hour) : 0) : "");
        assistance.addProperty("tipo_programada", "PRO".equals(priority) ? 1 : 0);
        assistance.addProperty("tipo_pago", r.field("tipo_pago"));
        assistance.addProperty("mostrar_mapa", false);
        assistance.addProperty("mostrar_llamada", 0);
        assistance.addProperty("idproveedor", "");
        assistance.addProperty("idcontacto", "");
        assistance.addProperty("proveedor", "");
        assistance.addProperty("foto", "");
        assistance.addProperty("url_costos_pagar", "");
        assistance.addProperty("nombre_usuario", affiliate == null ? "" : text(affiliate, "nombre") + " " + text(affiliate, "apellido"));
        for (String key : new String[]{"latitud", "longitud", "direccion", "referencia", "entidad_uno", "entidad_dos", "id_vehiculo", "es_accidente", "costo"})
            assistance.addProperty(key, r.field(key));
        // A used vehicle registered with the request becomes the affiliate's and the assistance's.
        String used = VehicleApi.registerUsed(backend, text(affiliate, "id_afiliado"), r.field("id_cuenta"), r.field("datos_vehiculo_nuevo"));
        if (used != null) assistance.addProperty("id_vehiculo", used);
        backend.list("asistencias").add(assistance);
        return assistance;
    }

    /** The service's list of questions under that key, or null when it has none. */
    private static JsonArray questions(JsonObject service, String key) {
        return service.has(key) && service.getAsJsonArray(key).size() > 0 ? service.getAsJsonArray(key) : null;
    }

    private static String icon(Backend backend, JsonObject item) {
        return backend.url() + "iconos/" + text(item, "icono");
    }

    private static byte[] square(Color color) throws java.io.IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Whether the request's token is the open session of the affiliate (or of a beneficiary of it). */
    private static boolean session(Backend backend, Backend.Request r) {
        JsonObject affiliate = backend.find("afiliados", "cve_afiliado", r.field("cve_cliente"));
        if (affiliate == null || r.field("token").isEmpty()) return false;
        if (r.field("token").equals(text(affiliate, "token"))) return true;
        JsonObject beneficiary = backend.find("beneficiarios", "token", r.field("token"));
        return beneficiary != null && text(beneficiary, "id_afiliado").equals(text(affiliate, "id_afiliado"));
    }

    private static String message(JsonObject assistance) {
        return "PRO".equals(text(assistance, "prioridad_atencion"))
                ? "Tu servicio de " + text(assistance, "servicio") + " quedó programado con el número " + text(assistance, "idasistencia")
                : "Tu servicio de " + text(assistance, "servicio") + " fue registrado con el número " + text(assistance, "idasistencia");
    }

    /** The events of a service the affiliate has left, as text ("Ilimitado" when there is no limit). */
    private static String eventsLeft(Backend backend, JsonObject service, String cve) {
        String limit = text(service, "eventos");
        if (UNLIMITED.equals(limit)) return UNLIMITED;
        return String.valueOf(Math.max(0, Integer.parseInt(limit) - used(backend, cve, "id_programa_servicio", text(service, "id_programa_servicio"))));
    }

    /** How many of the affiliate's assistances have the given value under key. */
    private static int used(Backend backend, String cve, String key, String value) {
        int count = 0;
        for (JsonElement e : backend.list("asistencias")) {
            JsonObject assistance = e.getAsJsonObject();
            if (text(assistance, "cve_afiliado").equals(cve) && text(assistance, key).equals(value) && !"C".equals(text(assistance, "estado"))) count++;
        }
        return count;
    }

    private static java.util.List<JsonObject> all(Backend backend, String list, String key, String value) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : backend.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, key).equals(value)) found.add(o);
        }
        return found;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
