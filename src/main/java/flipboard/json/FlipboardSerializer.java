/*
 * Instance wrapper over JsonSerializationWrapper's stream methods: serialize writes UTF-8 JSON and
 * leaves the stream open, and deserialize reads any Type.
 */
package flipboard.json;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Writes and reads stored objects as JSON.
 */
public class FlipboardSerializer {

    public void serialize(Object object, OutputStream output) {
        JsonSerializationWrapper.writeJson(object, output);
    }

    public <T> T deserialize(InputStream input, Type type) {
        return JsonSerializationWrapper.fromJson(input, type);
    }
}
