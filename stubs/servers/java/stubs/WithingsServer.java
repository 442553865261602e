/*
 * Only the startdate filter of getmeas is applied; the enddate, lastupdate, meastype, category and
 * offset parameters of the Withings measure API are ignored, and answers lack its more, offset and
 * updatetime fields.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host program, not app code: stands in for Withings (account.withings.com, wbsapi.withings.net), whose URLs
 * the vendor's remote parameters give the app. Sign-in at /oauth2_user/authorize2, tokens at /v2/oauth2
 * (action requesttoken), and /measure: action getmeas answers the user's measure groups from the start date
 * on. A test puts the measure groups into it in the same JVM (putMeasureGroup), as a scale would send them.
 */
public final class WithingsServer implements StubServers.Handler {

    public final OAuthServer accounts = new OAuthServer("withings");
    private final JSONArray groups = new JSONArray();

    @Override
    public void handle(HttpExchange exchange, String path) throws Exception {
        if (path.equals("/oauth2_user/authorize2")) {
            accounts.authorize(exchange);
        } else if (path.equals("/v2/oauth2")) {
            Map<String, String> form = StubServers.form(exchange);
            JSONObject token = "requesttoken".equals(form.get("action")) ? accounts.token(form) : null;
            StubServers.json(exchange, 200, token == null ? new JSONObject().put("status", 503)
                    : new JSONObject().put("status", 0).put("body", token.put("scope", "user.info,user.metrics")));
        } else if (path.equals("/measure")) {
            Map<String, String> form = StubServers.form(exchange);
            if (accounts.user(StubServers.bearer(exchange)) == null) {
                StubServers.json(exchange, 200, new JSONObject().put("status", 401));
            } else if (!"getmeas".equals(form.get("action"))) {
                StubServers.json(exchange, 200, new JSONObject().put("status", 2555));
            } else {
                long start = Long.parseLong(form.getOrDefault("startdate", "0"));
                JSONArray answer = new JSONArray();
                synchronized (groups) {
                    for (int i = 0; i < groups.length(); i++) {
                        if (groups.getJSONObject(i).getLong("date") >= start) {
                            answer.put(groups.getJSONObject(i));
                        }
                    }
                }
                StubServers.json(exchange, 200, new JSONObject().put("status", 0)
                        .put("body", new JSONObject().put("measuregrps", answer)));
            }
        } else {
            StubServers.json(exchange, 404, new JSONObject().put("status", 2555));
        }
    }

    /** Puts a measure group ({"date": seconds, "measures": [{"value", "type", "unit"}]}) under the next group id. */
    public void putMeasureGroup(JSONObject group) throws Exception {
        synchronized (groups) {
            group.put("grpid", groups.length() + 1).put("category", 1);
            groups.put(group);
        }
    }
}
