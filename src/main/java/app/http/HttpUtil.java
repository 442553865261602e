/*
 * Static helpers for a single HTTP request. The caller writes a form body with writeParams or a
 * multipart body with writeMultipart, then reads the answer with readJson. Both writers close the
 * output stream when done, so each connection takes one body write only.
 */
package app.http;

import app.billing.model.FormPart;
import app.io.ZeroFileBody;
import app.text.StringBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes form and multipart request bodies to a connection and reads JSON answers.
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Encodes as UTF-8 with spaces as '+', so "a b&c" becomes "a+b%26c". Every Java platform
     * supports UTF-8, and the checked exception is rethrown unchecked.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the parameters form-urlencoded as the request body. */
    public static void writeParams(HttpURLConnection connection, ParamMap params) throws IOException {
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        params.writeTo(out);
        out.flush();
        out.close();
    }

    /** Sends the parts as a multipart/form-data body; null parts are skipped. */
    public static void writeMultipart(HttpURLConnection connection, FormPart[] parts) throws IOException {
        // The boundary is "----" followed by the 32 hex digits of a random UUID with its dashes
        // removed.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // The header must be set before getOutputStream, because HttpURLConnection rejects request
        // properties once it has connected.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        for (FormPart part : parts) {
            if (part == null) {
                continue;
            }
            StringBuilder head = new StringBuilder();
            // Each part is sent as the boundary line, a Content-Disposition line, an optional
            // Content-Type line, a blank line, the body, and a closing CRLF.
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.fileName != null) {
                head.append("; filename=\"").append(part.fileName).append('"');
            }
            head.append("\r\n");
            if (part.contentType != null) {
                head.append("Content-Type: ").append(part.contentType).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            // StringBody and ZeroFileBody write their own bytes. Any other non-null body is sent
            // as its toString in UTF-8, and a null body leaves the part empty.
            if (part.body instanceof StringBody) {
                ((StringBody) part.body).writeTo(out);
            } else if (part.body instanceof ZeroFileBody) {
                ((ZeroFileBody) part.body).writeTo(out);
            } else if (part.body != null) {
                out.write(part.body.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends in "--". It is sent even when every part was null, which gives
        // a body made of this line alone.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        out.close();
    }

    /** Reads the whole stream as UTF-8 and parses it as one JSON object. */
    public static JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Bytes are gathered in 4096-byte chunks and decoded only after the stream ends, so a
        // multi-byte character split across two chunks stays whole.
        byte[] chunk = new byte[4096];
        int count;
        try {
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        // An empty answer, or one that is not a single JSON object, throws JSONException.
        return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
    }
}
