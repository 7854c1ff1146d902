/*
 * Does all JSON conversion with one shared default Gson instance. toJson and writeJson produce
 * text. The fromJson overloads route strings, byte arrays and streams through one private path
 * that uses a lenient reader. iterate wraps a stream in a JsonIterator for values written back to
 * back. Bytes are always decoded and encoded as UTF-8, whatever the platform default.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * The app's one JSON mapping (Gson): objects to JSON text and back, streams of JSON values.
 */
public class JsonSerializationWrapper {
    static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Built without custom adapters. It is package-private so that JsonIterator parses with
     * exactly the same settings.
     */
    static final Gson gson = new GsonBuilder().create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Writes the object as JSON to the stream, leaving the stream open.
     */
    public static void writeJson(Object object, OutputStream output) {
        try {
            // The writer is flushed but never closed, because closing it would also close the
            // caller's stream.
            Writer writer = new OutputStreamWriter(output, UTF8);
            gson.toJson(object, writer);
            writer.flush();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(new StringReader(json), type);
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        // Bytes are decoded as UTF-8, which matches files written with getBytes("UTF-8") in
        // SectionDataCache.
        return fromJson(new InputStreamReader(new ByteArrayInputStream(json), UTF8), type);
    }

    public static <T> T fromJson(InputStream json, Type type) {
        return fromJson(new InputStreamReader(json, UTF8), type);
    }

    /**
     * The TypeToken keeps generic parameters such as List<FeedItem>; a Class literal would lose
     * them.
     */
    public static <T> T fromJsonStream(InputStream json, TypeToken<T> type) {
        return fromJson(new InputStreamReader(json, UTF8), type.getType());
    }

    private static <T> T fromJson(Reader reader, Type type) {
        JsonReader jsonReader = new JsonReader(reader);
        // Lenient mode accepts relaxed syntax such as unquoted names and single-quoted strings.
        jsonReader.setLenient(true);
        return gson.fromJson(jsonReader, type);
    }

    /**
     * Reads a sequence of JSON values of one type, one after the other.
     */
    public static <T> JsonIterator<T> iterate(InputStream json, Class<T> type) {
        return new JsonIterator<>(new InputStreamReader(json, UTF8), type);
    }

    public static <T> JsonIterator<T> iterate(byte[] json, Class<T> type) {
        return iterate(new ByteArrayInputStream(json), type);
    }
}
