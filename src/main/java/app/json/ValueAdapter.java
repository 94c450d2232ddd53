/*
 * Converts values of one type to and from JSON through Gson's streaming reader and writer.
 * Subclasses supply read and write, nullSafe wraps them so a JSON null passes through, and
 * toJsonTree runs write into an in-memory tree writer to build a JsonElement instead of text.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class ValueAdapter<T> {
  // Wraps this adapter so that null is read and written as a JSON null.
  public final ValueAdapter<T> nullSafe() {
    return new ValueAdapter<T>() {
      @Override
      public T read(JsonReader in) throws IOException {
        // Peek does not consume the token, so a non-null value is left whole for the wrapped read.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          return null;
        }
        return ValueAdapter.this.read(in);
      }

      @Override
      public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
          out.nullValue();
        } else {
          ValueAdapter.this.write(out, value);
        }
      }
    };
  }

  public abstract T read(JsonReader in) throws IOException;

  public abstract void write(JsonWriter out, T value) throws IOException;

  public final JsonElement toJsonTree(T value) {
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      return jsonWriter.get();
    } catch (IOException e) {
      // The checked IOException is rethrown as Gson's unchecked JsonIOException, so this method
      // declares no throws.
      throw new JsonIOException(e);
    }
  }
}
