// Stand-in for the app's REST backend (its real server can't be had): a small HTTP server bound to
// 127.0.0.1 that stores what the app uploads and answers the calls the app makes:
// POST fileupload/upload (multipart, files kept per share code), GET of the shared files,
// POST shareanywhare/mylinks and shareanywhare/removefiles (MCrypt envelope {"data": hex}),
// POST shareanywhare/receivefiles (the files of a code) and shareanywhare/login (a user id per user name).
// Every answer is computed from what was uploaded and stored.
package server;

import app.ecrypt.MCrypt;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** How long an uploaded share stays active. */
    public static long shareLifetimeMillis = 24L * 60 * 60 * 1000;

    /**
     * Never set to started here; start() starts it, and baseUrl() reads the port actually bound,
     * so port 0 still yields a usable URL.
     */
    private final HttpServer server;
    private final File root;
    /**
     * Keyed by share code; the insertion order of LinkedHashMap makes myLinks list a user's shares
     * in the order their codes were first uploaded. Like users, it lives only in memory, so after
     * a restart the files under root stay on disk but no code resolves to them.
     */
    private final Map<String, Share> shares = new LinkedHashMap<>();
    /**
     * User name to the id handed out by login; each name keeps the id it first got.
     */
    private final Map<String, String> users = new HashMap<>();

    /**
     * One share code's state: files in upload order (servedName numbers them by this order), and
     * removed, which removeFiles sets instead of deleting when it removes an active share.
     */
    private static class Share {
        String downCode;
        String userId;
        long uploadMillis;
        boolean removed;
        final List<File> files = new ArrayList<>();
    }

    public BackendServer(File root, int port) throws IOException {
        this.root = root;
        // Bound to the loopback address only; backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" sends every path to handle, which dispatches by exact path or
        // prefix.
        server.createContext("/", this::handle);
    }

    public static BackendServer start(File root, int port) throws IOException {
        // Creates and starts the server in one step; the returned instance gives baseUrl() and
        // stop().
        BackendServer backend = new BackendServer(root, port);
        backend.server.start();
        return backend;
    }

    /** Starts the server: arguments are the storage folder and the port (defaults target/backend and 18765). */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(new File(args.length > 0 ? args[0] : "target/backend"),
                args.length > 1 ? Integer.parseInt(args[1]) : 18765);
        System.out.println("REST stand-in listening on " + backend.baseUrl());
    }

    /** The base URL the app's REST client is pointed at, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Any RuntimeException thrown while serving (missing header, bad JSON, failed decryption
        // rethrown by readEncrypted) becomes a 400 whose body is the exception message, or "null"
        // when it has none; IOExceptions are not caught here.
        try {
            if (path.equals("/fileupload/upload")) {
                upload(exchange);
            } else if (path.equals("/shareanywhare/mylinks")) {
                // mylinks and removefiles read and answer the {"data": hex} envelope, while
                // receivefiles and login read and answer plain JSON.
                sendEncrypted(exchange, myLinks(readEncrypted(exchange)));
            } else if (path.equals("/shareanywhare/removefiles")) {
                sendEncrypted(exchange, removeFiles(readEncrypted(exchange)));
            } else if (path.equals("/shareanywhare/receivefiles")) {
                send(exchange, 200, receive(readJson(exchange)).toString());
            } else if (path.equals("/shareanywhare/login")) {
                send(exchange, 200, login(readJson(exchange)).toString());
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.startsWith("/share/")) {
                sharePage(exchange, path.substring("/share/".length()));
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    // ---- upload -------------------------------------------------------------------------------

    private synchronized void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // The boundary is everything after "boundary=" to the end of the header value.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] fileBytes = null;
        // ISO-8859-1 maps each char to one byte, so the delimiter bytes match the raw body
        // exactly.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // The +2 skips the CRLF after the delimiter. For a body "--X\r\nContent-Disposition:
            // form-data; name=\"downCode\"\r\n\r\nabc\r\n--X--", headerStart is 5 and the part's
            // data runs from after the blank line to next - 2, giving "abc".
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            // The closing "--X--" has no delimiter after it, so the loop ends there.
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            // Drops the CRLF that precedes the next delimiter and belongs to the framing, not the
            // data.
            int dataEnd = next - 2;
            String name = headerValue(headers, "name");
            String file = headerValue(headers, "filename");
            // Only the last part carrying a filename is stored; a repeated field name likewise
            // keeps its last value.
            if (file != null) {
                fileName = file;
                fileBytes = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            } else if (name != null) {
                fields.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            start = next;
        }
        String downCode = fields.get("downCode");
        if (fileName == null || downCode == null || downCode.isEmpty()) {
            send(exchange, 400, "file and downCode are required");
            return;
        }
        // Owner and upload time are fixed by the first upload of a code; later uploads with the
        // same code only add files, so expiry counts from the first one.
        Share share = shares.get(downCode);
        if (share == null) {
            share = new Share();
            share.downCode = downCode;
            share.userId = fields.get("user_id");
            share.uploadMillis = System.currentTimeMillis();
            shares.put(downCode, share);
        }
        File dir = new File(root, downCode);
        dir.mkdirs();
        // getName() strips any directory part of the client's name, so the file lands in the
        // code's folder.
        File stored = new File(dir, new File(fileName).getName());
        // a second file of the same name in one share is kept beside the first: "a.jpg" as "a(1).jpg"
        for (int n = 1; share.files.contains(stored); n++) {
            String name = new File(fileName).getName();
            int dot = name.lastIndexOf('.');
            stored = new File(dir, (dot < 0 ? name : name.substring(0, dot)) + "(" + n + ")" + (dot < 0 ? "" : name.substring(dot)));
        }
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(fileBytes);
        }
        share.files.add(stored);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("message", "File uploaded");
        reply.addProperty("downCode", downCode);
        // imgurl is the share base without the code.
        reply.addProperty("imgurl", baseUrl() + "share");
        int dot = stored.getName().lastIndexOf('.');
        // Extension of the stored name after its last dot, empty when it has none.
        reply.addProperty("extension", dot >= 0 ? stored.getName().substring(dot + 1) : "");
        reply.addProperty("expire_time", String.valueOf(remainingMillis(share)));
        send(exchange, 200, reply.toString());
    }

    /**
     * Finds key="value" in a part's headers. The leading space or semicolon keeps "name" from
     * matching inside " filename=", so for `form-data; name="file"; filename="a.jpg"` the key name
     * gives "file" and the key filename gives "a.jpg". The value ends at the next quote, and a
     * missing closing quote throws, which handle answers with 400.
     */
    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    // ---- links ----------------------------------------------------------------------------------

    private long remainingMillis(Share share) {
        // Clamped at 0: uploaded at T with the 24-hour default and asked at T + 25h, it gives 0,
        // not a negative number. Computed on each call, so changing shareLifetimeMillis affects
        // every existing share at once.
        return Math.max(0, share.uploadMillis + shareLifetimeMillis - System.currentTimeMillis());
    }

    private boolean active(Share share) {
        return !share.removed && remainingMillis(share) > 0;
    }

    /**
     * Returns only shares whose stored owner equals user_id; with no user_id, or for shares
     * uploaded without one, nothing is listed. Active shares go under "links", and removed or
     * expired ones under "removiedlinks".
     */
    private synchronized JsonObject myLinks(JsonObject request) {
        String userId = string(request, "user_id");
        JsonArray links = new JsonArray();
        JsonArray removed = new JsonArray();
        for (Share share : shares.values()) {
            if (userId == null || !userId.equals(share.userId)) {
                continue;
            }
            long size = 0;
            for (File file : share.files) {
                // File.length() gives 0 for a file that is no longer on disk.
                size += file.length();
            }
            JsonObject link = new JsonObject();
            link.addProperty("links", baseUrl() + "share/" + share.downCode);
            link.addProperty("expiry_date", String.valueOf(remainingMillis(share)));
            // expiry_date is the remaining time in milliseconds, while upload_date is in seconds.
            link.addProperty("upload_date", String.valueOf(share.uploadMillis / 1000));
            link.addProperty("downCode", share.downCode);
            link.addProperty("totalFile", String.valueOf(share.files.size()));
            link.addProperty("size", String.valueOf(size));
            (active(share) ? links : removed).add(link);
        }
        JsonObject reply = new JsonObject();
        // In mylinks, removefiles and login the string "0" means success and "1" failure; upload
        // and receive use the number 1 for success and 0 for failure.
        reply.addProperty("success", "0");
        reply.addProperty("message", links.size() + removed.size() + " links");
        reply.add("links", links);
        reply.add("removiedlinks", removed);
        return reply;
    }

    private synchronized JsonObject removeFiles(JsonObject request) {
        String userId = string(request, "user_id");
        // Any file_type other than "active" selects shares that are no longer active.
        boolean activeType = "active".equals(string(request, "file_type"));
        List<String> codes = new ArrayList<>();
        JsonElement listed = request.get("downCode");
        // A missing or non-array downCode leaves codes empty, so nothing matches and the reply is
        // "No link found".
        if (listed != null && listed.isJsonArray()) {
            for (JsonElement code : listed.getAsJsonArray()) {
                codes.add(code.getAsString());
            }
        }
        boolean all = codes.contains("all");
        int count = 0;
        for (Iterator<Share> it = shares.values().iterator(); it.hasNext(); ) {
            Share share = it.next();
            if (userId == null || !userId.equals(share.userId) || active(share) != activeType
                    || !(all || codes.contains(share.downCode))) {
                continue;
            }
            count++;
            // An active share is only marked removed and stays listed under removiedlinks. An
            // inactive one has its files deleted and is dropped, so receive then answers "Invalid
            // code". For example, with shares A (active) and B (expired) and the codes ["all"], an
            // "active" call counts 1 and marks A; a second call of the other type then finds both
            // inactive and deletes both, counting 2.
            if (activeType) {
                share.removed = true;
            } else {
                for (File file : share.files) {
                    file.delete();
                }
                // Removing through the iterator is what allows dropping entries while walking the
                // map.
                it.remove();
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", count > 0 ? "0" : "1");
        reply.addProperty("message", count > 0 ? count + " link(s) deleted" : "No link found");
        return reply;
    }

    // ---- receive by code and login ---------------------------------------------------------------

    private synchronized JsonObject receive(JsonObject request) {
        Share share = shares.get(string(request, "downCode"));
        JsonObject reply = new JsonObject();
        // An unknown code and an expired or removed share get different messages.
        if (share == null || !active(share)) {
            reply.addProperty("success", 0);
            reply.addProperty("message", share == null ? "Invalid code" : "This link has expired");
            return reply;
        }
        JsonArray urls = new JsonArray();
        for (File file : share.files) {
            // URLs use the numbered served name, which serveFile maps back to the stored file.
            urls.add(baseUrl() + "files/" + share.downCode + "/" + servedName(share, file));
        }
        reply.addProperty("success", 1);
        reply.addProperty("message", share.files.size() + " file(s)");
        reply.add("imgurl", urls);
        return reply;
    }

    private synchronized JsonObject login(JsonObject request) {
        String userName = string(request, "username");
        JsonObject reply = new JsonObject();
        if (userName == null || userName.isEmpty()) {
            reply.addProperty("success", "1");
            reply.addProperty("message", "username is required");
            return reply;
        }
        String userId = users.get(userName);
        if (userId == null) {
            // Ids count up from 1000 by the number of names known, so the first user gets "1000"
            // and the second "1001".
            userId = String.valueOf(1000 + users.size());
            users.put(userName, userId);
        }
        reply.addProperty("success", "0");
        reply.addProperty("message", "Logged in");
        reply.addProperty("user_id", userId);
        return reply;
    }

    // ---- files ----------------------------------------------------------------------------------

    private synchronized void serveFile(HttpExchange exchange, String rest) throws IOException {
        // rest is "code/name", for example "abc/photo_1.jpg"; with no slash the share is null and
        // the reply is 404.
        int slash = rest.indexOf('/');
        Share share = slash < 0 ? null : shares.get(rest.substring(0, slash));
        // Starts from the file stored under the requested name itself, so the plain names that
        // sharePage lists resolve too.
        File file = share == null || !active(share) ? null : new File(new File(root, share.downCode), rest.substring(slash + 1));
        for (File stored : share == null || !active(share) ? new ArrayList<File>() : share.files) {
            // A stored file whose numbered served name matches replaces that first choice.
            file = servedName(share, stored).equals(rest.substring(slash + 1)) ? stored : file;
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The name a received file is served under: "photo.jpg" as "photo_1.jpg" (the app keeps the text before "_" and the extension). */
    private static String servedName(Share share, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The suffix is the file's 1-based position in upload order: with files [a.jpg, b.png],
        // b.png is served as "b_2.png", and a name with no dot, "readme", becomes "readme_1".
        return (dot < 0 ? name : name.substring(0, dot)) + "_" + (share.files.indexOf(file) + 1) + (dot < 0 ? "" : name.substring(dot));
    }

    private synchronized void sharePage(HttpExchange exchange, String downCode) throws IOException {
        Share share = shares.get(downCode);
        // Returns 404 for an unknown, expired or removed code, just as serveFile does.
        if (share == null || !active(share)) {
            send(exchange, 404, "not found");
            return;
        }
        StringBuilder page = new StringBuilder();
        for (File file : share.files) {
            // Plain text with one URL per line, using the stored names rather than the served
            // names.
            page.append(baseUrl()).append("files/").append(downCode).append('/').append(file.getName()).append('\n');
        }
        send(exchange, 200, page.toString());
    }

    // ---- plumbing -------------------------------------------------------------------------------

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A missing key and a JSON null both give null, which the callers treat as "not given".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        // A malformed body or one that is not a JSON object throws a runtime exception, which
        // handle turns into 400.
        return JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject readEncrypted(HttpExchange exchange) throws IOException {
        // A missing "data" member throws before decryption and also ends as 400.
        String hex = readJson(exchange).get("data").getAsString();
        try {
            return JsonParser.parseString(new String(new MCrypt().decrypt(hex), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Any failure in decrypting or in parsing the decrypted text becomes a single
            // IllegalArgumentException.
            throw new IllegalArgumentException("cannot decrypt data");
        }
    }

    private static void sendEncrypted(HttpExchange exchange, JsonObject reply) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            // The reply is serialized with Gson, encrypted, and hex-encoded into the same {"data":
            // hex} shape the requests use.
            envelope.addProperty("data", MCrypt.bytesToHex(new MCrypt().encrypt(new Gson().toJson(reply))));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt data");
        }
        send(exchange, 200, envelope.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        // The length sent must be a byte count, and UTF-8 can take more bytes than chars: "é" is 2
        // bytes.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads until end of stream, 8 KB at a time.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
