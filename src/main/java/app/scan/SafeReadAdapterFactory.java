/*
 * Wraps every Gson adapter so that a value that fails to deserialize becomes null instead of
 * aborting the whole parse. Writing goes through the normal adapter unchanged. On any read error,
 * skipValue consumes what remains of the current value before null is returned.
 */
package app.scan;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 反序列化失败时不抛出异常，而是跳过当前的json元素并返回 null.
 */
public class SafeReadAdapterFactory implements TypeAdapterFactory {

    /**
     * 静默处理json解码异常
     */
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory when searching, so the wrapper gets the next
        // matching adapter rather than itself, which avoids endless recursion.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader reader) throws IOException {
                try {
                    return (T)delegate.read(reader);
                } catch (Throwable e) {
                    // Throwable is caught, so even Errors from the delegate become null. Skipping
                    // consumes the remaining tokens of the value so the enclosing adapter can read
                    // on.
                    skipValue(reader);
                    return null;
                }
            }

            public final void skipValue(JsonReader reader) throws IOException {
                // Before a closing bracket or the end of input there is nothing to skip, so the
                // closing token is left for the caller.
                if (!reader.hasNext()) {
                    return;
                }
                JsonToken peek = reader.peek();
                if (peek == JsonToken.STRING) {
                    reader.nextString();
                } else if (peek == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        skipValue(reader);
                    }
                    reader.endArray();
                } else if (peek == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        skipValue(reader);
                    }
                    reader.endObject();
                } else if (peek == JsonToken.END_ARRAY) {
                    reader.endArray();
                } else if (peek == JsonToken.END_OBJECT) {
                    reader.endObject();
                } else if (peek == JsonToken.NUMBER) {
                    // Numbers are read as strings, so any size or format is consumed without
                    // conversion errors.
                    reader.nextString();
                } else if (peek == JsonToken.BOOLEAN) {
                    reader.nextBoolean();
                } else if (peek == JsonToken.NAME) {
                    // A name is skipped together with its value, which is how members are consumed
                    // inside the BEGIN_OBJECT loop.
                    reader.nextName();
                    skipValue(reader);
                } else if (peek == JsonToken.NULL) {
                    reader.nextNull();
                }
            }
        };
    }
}
