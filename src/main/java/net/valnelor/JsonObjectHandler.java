package net.valnelor;

import com.google.gson.JsonObject;

/**
 * Handler whose parsed result must be an instance of JsonObject.
 */
public class JsonObjectHandler extends JsonResponseHandler<JsonObject> {

    public JsonObjectHandler() {
        super(JsonObject.class);
    }

}
