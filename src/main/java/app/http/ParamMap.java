/*
 * Because ParamMap is a LinkedHashMap, writeTo writes pairs in first-put order. Putting a key
 * again replaces its value but keeps its place, and an empty map writes no bytes at all.
 */
package app.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a form POST, kept in the order they are put and written form-urlencoded in UTF-8:
 * "a=1&b=x+y".
 */
public final class ParamMap extends LinkedHashMap<String, String> {

    public void writeTo(OutputStream out) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(HttpUtil.encode(entry.getKey())).append('=');
            // A null value writes the key with nothing after '=', so {q=null, n=5} gives "q=&n=5".
            if (entry.getValue() != null) {
                builder.append(HttpUtil.encode(entry.getValue()));
            }
        }
        out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
    }
}
