// Stands in for the app's API server ("flap"): JSON helpers of the local replacement server.
package flipboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers for building and reading the JSON the server sends and keeps.
 */
final class FlapJson {

    private FlapJson() {
    }

    static JsonElement parse(String text) {
        return new JsonParser().parse(text);
    }

    static JsonElement read(InputStream in) throws IOException {
        return parse(new String(FlapServer.readAll(in), StandardCharsets.UTF_8));
    }

    /** A copy that can be changed without touching the original. */
    static JsonObject copy(JsonObject object) {
        return parse(object.toString()).getAsJsonObject();
    }

    /** The common answer envelope: {"success": true}. */
    static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }

    static JsonObject ok(JsonElement result) {
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    static JsonObject ok(String result) {
        JsonObject answer = ok();
        answer.addProperty("result", result);
        return answer;
    }

    static JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("errorcode", code);
        result.addProperty("errormessage", message);
        return result;
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean bool(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    static JsonArray array(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonArray()) {
            JsonArray array = new JsonArray();
            object.add(name, array);
            return array;
        }
        return value.getAsJsonArray();
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(new JsonPrimitive(value));
        }
        return array;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.isJsonPrimitive() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean removeString(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).isJsonPrimitive() && array.get(i).getAsString().equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** An image object with the URL fields the app's Image model reads. */
    static JsonObject image(String url) {
        if (url == null) {
            return null;
        }
        JsonObject image = new JsonObject();
        image.addProperty("smallURL", url);
        image.addProperty("mediumURL", url);
        image.addProperty("largeURL", url);
        return image;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
