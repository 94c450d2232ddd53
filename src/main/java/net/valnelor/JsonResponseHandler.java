package net.valnelor;

import g3.q_2;
import g3.s_2;

import i3.d_2;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import o3.b_2;

import app.json.l_2;
import app.json.p_2;

public abstract class JsonResponseHandler<T extends l_2> implements o3.a_2<T> {

    Charset charset;
    Class<? extends l_2> type;

    public JsonResponseHandler(Class<? extends T> type) {
        this.type = type;
    }

    private l_2 parse(String source, q_2 response) throws UnsupportedEncodingException {
        l_2 json;
        x2.q_2 parser = new x2.q_2();
        p3.a_2 input = new p3.a_2(response);
        InputStreamReader in;
        // Charset precedence: the charset field wins, then the name from request.q(), then the
        // platform default. An unknown name makes the reader constructor throw
        // UnsupportedEncodingException.
        if (charset != null) {
            in = new InputStreamReader(input, charset);
        }
        else if (source != null) {
            in = new InputStreamReader(input, source);
        }
        else {
            in = new InputStreamReader(input);
        }
        json = parser.a(new c3.a_2(in));
        // Results for which l() or n() is true are rejected before the type check.
        if (json.l() || json.n()) {
            throw new p_2("unable to parse json");
        }
        // The type is checked here, so a mismatch fails inside parse and not later where the
        // caller uses T.
        if (!type.isInstance(json)) {
            throw new ClassCastException(json.getClass().getCanonicalName() + " can not be casted to " + type.getCanonicalName());
        }
        return json;
    }

    @Override
    public d_2<T> a(s_2 request) {
        // q() is read before the asynchronous call, and the lambda captures only this string.
        final String source = request.q();
        return new b_2().a(request).f(response -> parse(source, response));
    }

    @Override
    public String b() {
        return "application/json";
    }

    @Override
    public Type getType() {
        return type;
    }

}
