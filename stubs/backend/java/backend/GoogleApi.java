/* Part of the server stand-in (see Backend): the endpoints for Google's web APIs the app calls (geocoding, distance matrix, directions, places, static maps), computed from the coordinates sent. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Addresses come from a small place list ("lugares", assistance.json): a point gets the address of
 * the nearest place. Distances are great-circle (haversine) distances, travelled at a fixed speed
 * per mode. The app calls no directions API (its routes come from its own server).
 */
final class GoogleApi {

    private static final double EARTH_RADIUS_M = 6371000;
    /** Metres per second: on foot 5 km/h, else by car 40 km/h. */
    private static final double WALKING_SPEED = 5000 / 3600.0;
    private static final double DRIVING_SPEED = 40000 / 3600.0;

    private GoogleApi() {
    }

    static void register(Backend backend) {
        // Reverse geocoding: latlng=lat,lng.
        backend.route("maps/api/geocode/json", r -> {
            // Unlike Google's reverse geocoding, which gives real addresses and often several
            // results, this stub gives at most one: the nearest entry of "lugares", however far
            // off it is. No API key is checked.
            double[] point = point(r.field("latlng"));
            JsonObject place = point == null ? null : nearest(backend, point);
            JsonObject reply = new JsonObject();
            JsonArray results = new JsonArray();
            if (place == null) {
                reply.addProperty("status", point == null ? "INVALID_REQUEST" : "ZERO_RESULTS");
                reply.addProperty("error_message", point == null ? "Invalid request. Invalid 'latlng' parameter." : "No results");
            } else {
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", text(place, "direccion"));
                JsonArray components = new JsonArray();
                components.add(component(text(place, "via"), "route"));
                components.add(component(text(place, "localidad"), "sublocality", "political"));
                components.add(component(text(place, "municipio"), "administrative_area_level_2", "political"));
                components.add(component(text(place, "departamento"), "administrative_area_level_1", "political"));
                components.add(component(text(place, "pais"), "country", "political"));
                result.add("address_components", components);
                result.add("geometry", geometry(place));
                result.addProperty("place_id", text(place, "place_id"));
                results.add(result);
                reply.addProperty("status", "OK");
            }
            reply.add("results", results);
            return reply;
        });
        // Distance matrix: origins and destinations are lat,lng points separated by "|".
        backend.route("maps/api/distancematrix/json", r -> {
            // Google also has bicycling and transit modes, but here any mode other than walking is
            // timed as driving. Distances are straight great-circle lines, not road routes, and
            // the reply has no origin_addresses or destination_addresses, which Google's includes.
            double speed = "walking".equals(r.field("mode")) ? WALKING_SPEED : DRIVING_SPEED;
            JsonArray rows = new JsonArray();
            for (String origin : r.field("origins").split("\\|")) {
                JsonArray elements = new JsonArray();
                for (String destination : r.field("destinations").split("\\|")) {
                    double[] from = point(origin);
                    double[] to = point(destination);
                    JsonObject element = new JsonObject();
                    if (from == null || to == null) {
                        element.addProperty("status", "NOT_FOUND");
                    } else {
                        long metres = Math.round(haversine(from, to));
                        long seconds = Math.round(metres / speed);
                        element.add("distance", value(metres, String.format(java.util.Locale.US, "%.1f km", metres / 1000.0)));
                        element.add("duration", value(seconds, (seconds + 59) / 60 + " min"));
                        element.addProperty("status", "OK");
                    }
                    elements.add(element);
                }
                JsonObject row = new JsonObject();
                row.add("elements", elements);
                rows.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "OK");
            reply.add("rows", rows);
            return reply;
        });
        // Place search of the map's search box: the places whose name or address hold the text.
        backend.route("maps/api/place/autocomplete/json", r -> {
            JsonArray predictions = new JsonArray();
            String input = r.field("input").trim().toLowerCase();
            for (JsonElement e : backend.list("lugares")) {
                JsonObject place = e.getAsJsonObject();
                // Matching is a plain case-insensitive substring test on name plus address,
                // limited to the fixed list. Google's predictions come from its own place data.
                if (input.isEmpty() || !(text(place, "nombre") + " " + text(place, "direccion")).toLowerCase().contains(input)) continue;
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", text(place, "nombre") + ", " + text(place, "direccion"));
                prediction.addProperty("place_id", text(place, "place_id"));
                predictions.add(prediction);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
            reply.add("predictions", predictions);
            return reply;
        });
        backend.route("maps/api/place/details/json", r -> {
            JsonObject place = backend.find("lugares", "place_id", r.field("place_id"));
            JsonObject reply = new JsonObject();
            if (place == null) {
                reply.addProperty("status", "NOT_FOUND");
                return reply;
            }
            JsonObject result = new JsonObject();
            result.addProperty("name", text(place, "nombre"));
            result.addProperty("formatted_address", text(place, "direccion"));
            result.add("geometry", geometry(place));
            reply.addProperty("status", "OK");
            reply.add("result", result);
            return reply;
        });
        // Static map images: a plain picture of the size asked for (size=WxH), with the marker
        // at its centre.
        backend.route("maps/api/staticmap", r -> {
            String[] size = r.field("size").split("x");
            int width = size.length == 2 ? Math.min(640, Integer.parseInt(size[0])) : 600;
            int height = size.length == 2 ? Math.min(640, Integer.parseInt(size[1])) : 300;
            // Center, zoom and markers are ignored. Google renders a map, but this stub draws a
            // flat fill with a red 11-by-11-pixel square at the middle (x within width/2 ± 5).
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++) {
                    boolean marker = Math.abs(x - width / 2) < 6 && Math.abs(y - height / 2) < 6;
                    image.setRGB(x, y, (marker ? Color.RED : new Color(0xE8E4DA)).getRGB());
                }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
    }

    /** The place of the list nearest to the point, or null when the list is empty. */
    private static JsonObject nearest(Backend backend, double[] point) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : backend.list("lugares")) {
            JsonObject place = e.getAsJsonObject();
            double distance = haversine(point, new double[]{place.get("latitud").getAsDouble(), place.get("longitud").getAsDouble()});
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Metres between two lat,lng points along the earth's surface. */
    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** "lat,lng" as two numbers, or null when it is not such a pair. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject component(String name, String... types) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray list = new JsonArray();
        for (String type : types) list.add(type);
        component.add("types", list);
        return component;
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitud"));
        location.add("lng", place.get("longitud"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private static JsonObject value(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        object.addProperty("text", text);
        return object;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
