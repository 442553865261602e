package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host program, not app code: stands in for Smashrun (secure.smashrun.com, api.smashrun.com). Sign-in at
 * /oauth2/authenticate, tokens at /oauth2/token, and /v1/my/activities, where a POST of the signed-in user
 * stores the activity under the next id (one with the same start time is answered as a duplicate).
 */
public final class SmashrunServer implements StubServers.Handler {

    public final OAuthServer accounts = new OAuthServer("smashrun");
    private final List<JSONObject> activities = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange, String path) throws Exception {
        if (path.equals("/oauth2/authenticate")) {
            accounts.authorize(exchange);
        } else if (path.equals("/oauth2/token")) {
            JSONObject token = accounts.token(StubServers.form(exchange));
            StubServers.json(exchange, token == null ? 400 : 200, token == null ? new JSONObject().put("error", "invalid_grant") : token);
        } else if (path.startsWith("/v1/my/activities") && exchange.getRequestMethod().equals("POST")) {
            String user = accounts.user(StubServers.bearer(exchange));
            if (user == null) {
                StubServers.json(exchange, 401, new JSONObject().put("error", "invalid_token"));
                return;
            }
            synchronized (activities) {
                JSONObject activity = new JSONObject(new String(StubServers.body(exchange), StandardCharsets.UTF_8));
                for (JSONObject stored : activities) {
                    if (stored.getString("user").equals(user)
                            && stored.optString("startDateTimeLocal").equals(activity.optString("startDateTimeLocal"))) {
                        StubServers.json(exchange, 200, new JSONObject().put("validations",
                                new JSONObject().put("Duplicate", new JSONArray().put(stored.getLong("activityId")))));
                        return;
                    }
                }
                activity.put("activityId", activities.size() + 1).put("user", user);
                activities.add(activity);
                StubServers.json(exchange, 200, new JSONObject().put("activityIds", new JSONArray().put(activity.getLong("activityId"))));
            }
        } else {
            // Other calls, including GETs of /v1/my/activities, get 404, while Smashrun lists the
            // user's activities there.
            StubServers.json(exchange, 404, new JSONObject().put("error", "not found"));
        }
    }

    /** The activities stored, of all users. */
    public JSONArray activities() {
        synchronized (activities) {
            return new JSONArray(activities);
        }
    }
}
