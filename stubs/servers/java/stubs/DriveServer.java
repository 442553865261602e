package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host program, not app code: stands in for the Google Drive v3 calls that the app makes through
 * google-api-client (www.googleapis.com), on the app data folder of the one local account: list (by pages),
 * create and update (resumable uploads), download (alt=media, by ranges) and delete. Each file is stored
 * under the next id with its name, content and time of change. A request without a bearer token is refused.
 */
public final class DriveServer implements StubServers.Handler {

    private final Map<String, JSONObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();
    /** Open resumable uploads: the upload id and the metadata of the file they create or update. */
    private final Map<String, JSONObject> uploads = new LinkedHashMap<>();
    private int filesMade;
    private int uploadsStarted;

    @Override
    public synchronized void handle(HttpExchange exchange, String path) throws Exception {
        // Any bearer token is let through, while Drive itself answers 401 for a token it does not
        // accept.
        if (StubServers.bearer(exchange) == null) {
            StubServers.json(exchange, 401, error(401, "Login Required"));
            return;
        }
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        String method = override != null ? override : exchange.getRequestMethod();
        Map<String, String> query = StubServers.query(exchange);
        String id = path.replaceFirst("^/(upload/)?drive/v3/files/?", "");
        if (path.startsWith("/upload/drive/v3/files") && query.containsKey("upload_id")) {
            // The first request on an upload id ends that upload, and its whole body becomes the
            // content; Drive also takes a resumable upload in chunks, answering 308 until the last
            // one.
            JSONObject file = uploads.remove(query.get("upload_id"));
            if (file == null) {
                StubServers.json(exchange, 404, error(404, "No such upload"));
                return;
            }
            if (!file.has("id")) {
                file.put("id", "f" + (++filesMade));
            }
            file.put("modifiedTime", Instant.ofEpochMilli(System.currentTimeMillis()).toString());
            byte[] content = StubServers.body(exchange);
            file.put("size", Integer.toString(content.length));
            files.put(file.getString("id"), file);
            contents.put(file.getString("id"), content);
            StubServers.json(exchange, 200, file);
        } else if (path.startsWith("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
            byte[] body = StubServers.body(exchange);
            JSONObject metadata = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONObject file;
            if (method.equals("POST")) {
                file = new JSONObject().put("name", metadata.optString("name", "Untitled"))
                        .put("parents", metadata.optJSONArray("parents") != null ? metadata.getJSONArray("parents") : new JSONArray());
            } else if (method.equals("PATCH") && files.containsKey(id)) {
                file = new JSONObject(files.get(id).toString());
                if (metadata.has("name")) {
                    file.put("name", metadata.getString("name"));
                }
            } else {
                StubServers.json(exchange, 404, error(404, "File not found: " + id));
                return;
            }
            String upload = "u" + (++uploadsStarted);
            uploads.put(upload, file);
            exchange.getResponseHeaders().set("Location", "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id=" + upload);
            StubServers.send(exchange, 200, "application/json", new byte[0]);
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query);
        } else if (!files.containsKey(id)) {
            StubServers.json(exchange, 404, error(404, "File not found: " + id));
        } else if (method.equals("DELETE")) {
            files.remove(id);
            contents.remove(id);
            StubServers.send(exchange, 204, "application/json", new byte[0]);
        } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
            download(exchange, contents.get(id));
        } else if (method.equals("GET")) {
            // All stored fields come back whatever the fields parameter asks for, while Drive
            // returns only the fields asked for.
            StubServers.json(exchange, 200, files.get(id));
        } else {
            // A PATCH of metadata alone gets 405 here, while Drive updates the file without an
            // upload.
            StubServers.json(exchange, 405, error(405, "Method not allowed"));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws Exception {
        List<JSONObject> all = new ArrayList<>(files.values());
        // The page token is a plain offset, and q, spaces and orderBy are ignored, so every stored
        // file is listed in the order it was created; Drive's page tokens are opaque.
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.put(all.get(i));
        }
        JSONObject answer = new JSONObject().put("kind", "drive#fileList").put("files", page);
        if (from + size < all.size()) {
            answer.put("nextPageToken", Integer.toString(from + size));
        }
        StubServers.json(exchange, 200, answer);
    }

    /** The content, or the part of it that a "Range: bytes=first-last" header asks for. */
    private static void download(HttpExchange exchange, byte[] content) throws Exception {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || content.length == 0 || !range.startsWith("bytes=")) {
            StubServers.send(exchange, 200, "application/octet-stream", content);
            return;
        }
        String[] bounds = range.substring(6).split("-");
        int first = Integer.parseInt(bounds[0]);
        int last = bounds.length > 1 ? Math.min(Integer.parseInt(bounds[1]), content.length - 1) : content.length - 1;
        if (first > last) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            StubServers.send(exchange, 416, "application/octet-stream", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        byte[] part = new byte[last - first + 1];
        System.arraycopy(content, first, part, 0, part.length);
        StubServers.send(exchange, 206, "application/octet-stream", part);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
