package app.json;

import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;

import jsonio.TokenKind;
import jsonio.TokenReader;
import jsonio.TokenWriter;

public abstract class ValueAdapter<T> {
  // Wraps this adapter so that null is read and written as a JSON null.
  public final ValueAdapter<T> nullSafe() {
    return new ValueAdapter<T>() {
      @Override
      public T read(TokenReader in) throws IOException {
        // Peeking first lets a JSON null be consumed here, so the wrapped adapter never reads one.
        if (in.peek() == TokenKind.NULL) {
          in.nextNull();
          return null;
        }
        return ValueAdapter.this.read(in);
      }

      @Override
      public void write(TokenWriter out, T value) throws IOException {
        if (value == null) {
          out.writeNull();
        } else {
          ValueAdapter.this.write(out, value);
        }
      }
    };
  }

  public abstract T read(TokenReader in) throws IOException;

  public abstract void write(TokenWriter out, T value) throws IOException;

  /**
   * Builds the tree by writing into an in-memory writer; any IOException from write is rethrown
   * unchecked, so callers need no throws clause.
   */
  public final JsonNode toJsonTree(T value) {
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      return jsonWriter.get();
    } catch (IOException e) {
      throw new UncheckedJsonException(e);
    }
  }
}
