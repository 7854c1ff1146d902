/*
 * Iterates over JSON values written back to back in one character stream. It keeps a single
 * lenient JsonReader positioned between values, and each next call parses exactly one value with
 * the shared Gson instance. Lenient mode is what allows more than one top-level value in a stream.
 * The caller owns the stream and must call close when done.
 */
package flipboard.json;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads JSON values of one type from a stream that holds them one after another.
 */
public class JsonIterator<T> implements Iterator<T> {
    private final JsonReader reader;
    private final Class<T> type;

    JsonIterator(Reader in, Class<T> type) {
        this.reader = new JsonReader(in);
        this.reader.setLenient(true);
        this.type = type;
    }

    @Override
    public boolean hasNext() {
        try {
            // peek looks ahead without consuming input, so hasNext can be called repeatedly, and
            // next safely calls it again.
            return reader.peek() != JsonToken.END_DOCUMENT;
        } catch (EOFException e) {
            // an empty stream (a search with no match) holds no values
            return false;
        } catch (IOException e) {
            // Wrapped in an unchecked exception because Iterator methods cannot declare
            // IOException.
            throw new JsonIOException(e);
        }
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Gson consumes exactly one value and leaves the reader at the start of the next one.
        return JsonSerializationWrapper.gson.fromJson(reader, type);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
