package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host program, not app code: stands in for Runalyze (runalyze.com). Sign-in at /oauth/v2/auth, tokens at
 * /oauth/v2/token, and /api/v1/activities/uploads, where a multipart POST of the signed-in user stores its
 * parts (the activity file, its name, the note) under the next queue id.
 */
public final class RunalyzeServer implements StubServers.Handler {

    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*)",
            Pattern.DOTALL);

    public final OAuthServer accounts = new OAuthServer("runalyze");
    private final List<JSONObject> uploads = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange, String path) throws Exception {
        if (path.equals("/oauth/v2/auth")) {
            accounts.authorize(exchange);
        } else if (path.equals("/oauth/v2/token")) {
            JSONObject token = accounts.token(StubServers.form(exchange));
            StubServers.json(exchange, token == null ? 400 : 200, token == null ? new JSONObject().put("error", "invalid_grant") : token);
        } else if (path.equals("/api/v1/activities/uploads") && exchange.getRequestMethod().equals("POST")) {
            String user = accounts.user(StubServers.bearer(exchange));
            if (user == null) {
                StubServers.json(exchange, 401, new JSONObject().put("error", "invalid_token"));
            } else {
                // The parts are only kept for a test to read; no activity is imported from them,
                // as Runalyze does with an uploaded activity.
                JSONObject upload = parts(exchange);
                if (!upload.has("file")) {
                    StubServers.json(exchange, 400, new JSONObject().put("status", "error").put("message", "no file"));
                    return;
                }
                synchronized (uploads) {
                    upload.put("queue_id", uploads.size() + 1).put("user", user);
                    uploads.add(upload);
                }
                StubServers.json(exchange, 201, new JSONObject().put("status", "success").put("queue_id", upload.getLong("queue_id")));
            }
        } else {
            // Every other path or method gets 404, though Runalyze's API has more of them.
            StubServers.json(exchange, 404, new JSONObject().put("error", "not found"));
        }
    }

    /** The uploads stored, of all users. */
    public JSONArray uploads() {
        synchronized (uploads) {
            return new JSONArray(uploads);
        }
    }

    /** The parts of a multipart/form-data body: each part's text under its name, a file's name under "filename". */
    private static JSONObject parts(HttpExchange exchange) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject parts = new JSONObject();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(StubServers.body(exchange), StandardCharsets.UTF_8);
        for (String part : body.split(Pattern.quote(boundary))) {
            Matcher matcher = PART.matcher(part.startsWith("\r\n") ? part.substring(2) : part);
            if (matcher.matches()) {
                String content = matcher.group(3);
                parts.put(matcher.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
                if (matcher.group(2) != null) {
                    parts.put("filename", matcher.group(2));
                }
            }
        }
        return parts;
    }
}
