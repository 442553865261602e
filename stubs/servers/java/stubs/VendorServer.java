package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host program, not app code: stands in for the vendor's servers (ssl.workoutapp.example, sync.example,
 * reports.example). It gives out install ids, and the remote parameters: its own configuration, whose URLs
 * point at itself and at the other replacements and whose client ids are theirs. It keeps what the app sends:
 * account sign-in and tokens, the profiles it is sent (answered with a status: 3, an invalid account, for an
 * unknown token, else 1), the two-way sync store, push tokens, purchases, weather requests (answered from the
 * weather reports put into it), the data/raw reports and crash reports. It serves
 * the terrain tiles put into it. A test puts the weather reports, terrain tiles and announcement cards into it
 * in the same JVM (putWeather, putTerrainTile, putAdd).
 */
public final class VendorServer implements StubServers.Handler {

    static final String BASE = "https://ssl.workoutapp.example";
    /** The key bytes and cipher of the app's encrypted backups (eba, ebb, ebc, eal, etf): settings of this server. */
    private static final int[] BACKUP_KEY = {0x53, 0x32, 0x54};

    private final OAuthServer accounts;
    private final JSONObject parameters = new JSONObject();
    private final List<String> installIds = new ArrayList<>();
    /** What the app posted, by path: reports, push tokens, profiles, crash reports (a test reads them: received). */
    private final Map<String, JSONArray> received = new LinkedHashMap<>();
    /** The two-way sync store: user, then kind (workouts, bodymeasures), then key, the last object stored. */
    private final Map<String, JSONObject> sync = new LinkedHashMap<>();
    private final JSONObject adds = new JSONObject();
    private final JSONArray weather = new JSONArray();
    /** The purchases posted, by token: as sent, with the install id and the time of sync (a test reads them: purchases). */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    /** The terrain tiles, zipped, by file name. */
    private final Map<String, byte[]> tiles = new LinkedHashMap<>();

    public VendorServer(OAuthServer accounts, OAuthServer smashrun, OAuthServer runalyze, OAuthServer withings) throws Exception {
        this.accounts = accounts;
        parameters.put("sci", accounts.clientId).put("scs", accounts.clientSecret).put("srt", "code")
                .put("sau", BASE + "/oauth/authorize").put("stu", BASE + "/oauth/token").put("sru", BASE + "/oauth/done")
                .put("sli", BASE + "/oauth/login").put("kiwu", BASE + "/oauth/").put("srgu", BASE + "/oauth/signup").put("suu", BASE + "/v1/activities")
                .put("beu", BASE + "/backend").put("sfbm", BASE + "/fcm").put("gweu", BASE + "/400/getWeather")
                .put("srci", smashrun.clientId).put("srcs", smashrun.clientSecret)
                .put("rlci", runalyze.clientId).put("rlcs", runalyze.clientSecret)
                .put("nci", withings.clientId).put("ncs", withings.clientSecret).put("nrt", "code")
                .put("nau", "https://account.withings.com/oauth2_user/authorize2").put("ntu", "https://wbsapi.withings.net/v2/oauth2")
                .put("ndu", "https://wbsapi.withings.net/measure").put("nru", BASE + "/withings/done")
                .put("nlu", "https://account.withings.com/oauth2_user/")
                .put("eba", BACKUP_KEY[0]).put("ebb", BACKUP_KEY[1]).put("ebc", BACKUP_KEY[2])
                .put("eal", "AES").put("etf", "AES/ECB/PKCS5Padding")
                .put("bilpdi1", "premium_ae_monthly").put("bilpdt1", "subs");
        parameters.put("demu", BASE + "/400/dem/");
        // the profile sync is on: the app sends its profile (setProfile) only while sss is given
        parameters.put("sss", "1");
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = StubServers.query(exchange);
        String method = exchange.getRequestMethod();
        String user = accounts.user(StubServers.bearer(exchange));
        if (path.equals("/400/getInstid40.php")) {
            // the id the app last knew stays its id when this server gave it out; else a new one
            String known = query.get("lastknowninstid");
            if (known == null || !installIds.contains(known)) {
                known = String.format("S2T%08d", installIds.size() + 1);
                installIds.add(known);
            }
            StubServers.json(exchange, 200, new JSONObject().put("instid", known));
        } else if (path.equals("/400/getParameters")) {
            StubServers.json(exchange, 200, parameters);
        } else if (path.equals("/400/getBackendParameters")) {
            StubServers.json(exchange, user == null ? 401 : 200, new JSONObject().put("beu", parameters.get("beu")));
        } else if (path.equals("/400/getAdds")) {
            JSONArray answer = new JSONArray();
            for (String uuid : adds.keySet()) {
                JSONObject add = adds.getJSONObject(uuid);
                if (!add.has("language") || add.getString("language").equals(query.get("language"))) {
                    answer.put(add);
                }
            }
            StubServers.json(exchange, 200, answer);
        } else if (path.equals("/400/getWeather")) {
            weather(exchange, query);
        } else if (path.startsWith("/400/dem/")) {
            terrainTile(exchange, path.substring("/400/dem/".length()));
        } else if (path.equals("/oauth/authorize")) {
            accounts.authorize(exchange);
        } else if (path.equals("/oauth/token")) {
            JSONObject token = accounts.token(StubServers.form(exchange));
            StubServers.json(exchange, token == null ? 404 : 200, token == null ? new JSONObject().put("error", "invalid_grant") : token);
        } else if (path.startsWith("/backend/v1/")) {
            backend(exchange, path.substring("/backend/v1/".length()).split("/"), method, user);
        } else if (path.equals("/400/setPurchase400.php") && method.equals("POST")) {
            JSONObject sent = new JSONObject(new String(StubServers.body(exchange), StandardCharsets.UTF_8));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < sent.getJSONArray("purchases").length(); i++) {
                JSONObject purchase = sent.getJSONArray("purchases").getJSONObject(i);
                String token = purchase.getString("token");
                purchases.put(token, purchase.put("instid", sent.getString("instid")).put("sync_time", System.currentTimeMillis()));
                answer.put(new JSONObject().put("token", token).put("sync_time", purchases.get(token).getLong("sync_time")));
            }
            StubServers.json(exchange, 200, new JSONObject().put("result", answer));
        } else if (path.equals("/400/setProfile") && method.equals("POST")) {
            if (user == null) {
                StubServers.body(exchange);
                StubServers.json(exchange, 200, new JSONObject().put("status", 3));
            } else {
                keep(exchange, path, query);
                StubServers.json(exchange, 200, new JSONObject().put("status", 1));
            }
        } else if (path.matches("/400/set(Errors|Raw)|/fcm/(set|sync)|/bugreport/bugreport422\\.php")
                && method.equals("POST")) {
            StubServers.json(exchange, 200, new JSONObject().put("result", "ok").put("id", keep(exchange, path, query)));
        } else {
            StubServers.json(exchange, 404, new JSONObject().put("error", "not found"));
        }
    }

    /** Keeps what the app posted to a path, as sent, numbered; answers its number. */
    private int keep(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        JSONArray list = received.computeIfAbsent(path, p -> new JSONArray());
        String body = new String(StubServers.body(exchange), StandardCharsets.UTF_8);
        list.put(new JSONObject().put("id", list.length() + 1).put("query", new JSONObject(query))
                .put("body", body.startsWith("{") ? new JSONObject(body) : body));
        return list.length();
    }

    /** What the app posted to a path (/fcm/set, /bugreport/bugreport422.php, ...), as kept: a copy. */
    public synchronized JSONArray received(String path) throws Exception {
        return new JSONArray(received.getOrDefault(path, new JSONArray()).toString());
    }

    /** The purchases posted, by token. */
    public synchronized JSONObject purchases() {
        return new JSONObject(purchases);
    }

    /** Puts an announcement card ({"uuid", ..., "language" optional}) into this server, under its uuid. */
    public synchronized void putAdd(JSONObject add) throws Exception {
        adds.put(add.getString("uuid"), add);
    }

    /** Puts a weather report ({"lat", "lon", "temperature", "weatherid", "provider"}) into this server. */
    public synchronized void putWeather(JSONObject report) {
        weather.put(report);
    }

    /** Puts a terrain tile, the zipped HGT file, into this server under its name (N48E011.hgt.zip). */
    public synchronized void putTerrainTile(String name, byte[] zip) {
        tiles.put(name, zip);
    }

    /**
     * The weather at the asked place: the weather report put into this server nearest to it; validid tells
     * whether this server gave out the install id.
     */
    private void weather(HttpExchange exchange, Map<String, String> query) throws Exception {
        StubServers.body(exchange);
        JSONObject nearest = null;
        double lat = Double.parseDouble(query.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(query.getOrDefault("lon", "0"));
        for (int i = 0; i < weather.length(); i++) {
            JSONObject report = weather.getJSONObject(i);
            if (nearest == null || Math.hypot(report.getDouble("lat") - lat, report.getDouble("lon") - lon)
                    < Math.hypot(nearest.getDouble("lat") - lat, nearest.getDouble("lon") - lon)) {
                nearest = report;
            }
        }
        if (nearest == null) {
            StubServers.json(exchange, 404, new JSONObject().put("error", "no weather reports"));
        } else {
            StubServers.json(exchange, 200, new JSONObject(nearest.toString()).put("validid", installIds.contains(query.get("instid"))));
        }
    }

    /** The terrain tiles put into this server, each answered by its name (N48E011.hgt.zip). */
    private void terrainTile(HttpExchange exchange, String name) throws Exception {
        if (tiles.containsKey(name)) {
            StubServers.send(exchange, 200, "application/zip", tiles.get(name));
        } else {
            StubServers.json(exchange, 404, new JSONObject().put("error", "no such tile"));
        }
    }

    /**
     * The two-way sync store of the signed-in user: GET kind/content lists each key with its version
     * (workoutversion), PUT kind stores one object or the objects "packed" in it under their key (uuid, or date
     * for body measures), GET kind/key answers the object stored under key.
     */
    private void backend(HttpExchange exchange, String[] parts, String method, String user) throws Exception {
        if (user == null) {
            StubServers.json(exchange, 401, new JSONObject().put("error", "invalid_token"));
            return;
        }
        JSONObject store = sync.computeIfAbsent(user + "/" + parts[0], k -> new JSONObject());
        if (method.equals("PUT") && parts.length == 1) {
            JSONObject sent = new JSONObject(new String(StubServers.body(exchange), StandardCharsets.UTF_8));
            JSONArray objects = sent.has("packed") ? sent.getJSONArray("packed") : new JSONArray().put(sent);
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                store.put(object.has("uuid") ? object.getString("uuid") : Long.toString(object.getLong("date")), object);
            }
            StubServers.json(exchange, 200, new JSONObject().put("result", "ok"));
        } else if (parts.length == 2 && parts[1].equals("content")) {
            JSONArray versions = new JSONArray();
            for (String key : store.keySet()) {
                versions.put(new JSONArray().put(key).put(store.getJSONObject(key).getLong("workoutversion")));
            }
            StubServers.json(exchange, 200, new JSONObject().put("content",
                    new JSONObject().put("total", versions.length()).put("cdata", versions)));
        } else if (parts.length == 2 && store.has(parts[1])) {
            StubServers.json(exchange, 200, new JSONObject().put("data", store.getJSONObject(parts[1])));
        } else {
            StubServers.json(exchange, 404, new JSONObject().put("error", "not found"));
        }
    }
}
