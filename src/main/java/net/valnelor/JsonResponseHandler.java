/*
 * Parses an asynchronous response body into a Gson JSON tree of an expected type, and writes such
 * a tree back as text. parse(DataEmitter) gathers all bytes into a ByteBufferList; the private
 * parse then decodes them with the chosen charset, rejects nulls and primitives, and checks the
 * tree against the class given to the constructor. getType reports that class and getMime reports
 * JSON.
 */
package net.valnelor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.ByteBufferListParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.stream.ByteBufferListInputStream;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public abstract class JsonResponseHandler<T extends JsonElement> implements AsyncParser<T> {

    /**
     * When non-null it takes precedence over the charset named by the response.
     */
    Charset charset;
    /**
     * Tested with isInstance after parsing and returned by getType.
     */
    Class<? extends JsonElement> type;

    public JsonResponseHandler(Class<? extends T> type) {
        this.type = type;
    }

    private JsonElement parse(String charsetName, ByteBufferList response) throws UnsupportedEncodingException {
        JsonElement json;
        JsonParser parser = new JsonParser();
        ByteBufferListInputStream input = new ByteBufferListInputStream(response);
        InputStreamReader in;
        // Charset precedence: the charset field wins, then the name from request.charset(), then the
        // platform default. An unknown name makes the reader constructor throw
        // UnsupportedEncodingException.
        if (charset != null) {
            in = new InputStreamReader(input, charset);
        }
        else if (charsetName != null) {
            in = new InputStreamReader(input, charsetName);
        }
        else {
            in = new InputStreamReader(input);
        }
        // Malformed input makes Gson throw a subtype of JsonParseException here.
        json = parser.parse(new JsonReader(in));
        // JSON nulls and primitives are rejected before the type check.
        if (json.isJsonNull() || json.isJsonPrimitive()) {
            throw new JsonParseException("unable to parse json");
        }
        // E.g. a JsonArray parsed for type JsonObject fails here with a ClassCastException naming
        // both classes.
        if (!type.isInstance(json)) {
            throw new ClassCastException(json.getClass().getCanonicalName() + " can not be casted to " + type.getCanonicalName());
        }
        return json;
    }

    @Override
    public Future<T> parse(DataEmitter request) {
        // charset() is read before the asynchronous call, and the lambda captures only this string.
        final String charsetName = request.charset();
        // The cast to T is unchecked; the isInstance test inside the private parse is what backs
        // it.
        return new ByteBufferListParser().parse(request).thenConvert(response -> (T) parse(charsetName, response));
    }

    @Override
    public void write(DataSink sink, T value, CompletedCallback completed) {
        // JsonElement.toString yields compact JSON text, which StringParser sends to the sink.
        new StringParser().write(sink, value.toString(), completed);
    }

    @Override
    public String getMime() {
        return "application/json";
    }

    @Override
    public Type getType() {
        return type;
    }

}
