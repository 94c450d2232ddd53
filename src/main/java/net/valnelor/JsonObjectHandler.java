package net.valnelor;

import app.json.o_2;

/**
 * Handler whose parsed result must be an instance of o_2.
 */
public class JsonObjectHandler extends JsonResponseHandler<o_2> {

    public JsonObjectHandler() {
        super(o_2.class);
    }

}
