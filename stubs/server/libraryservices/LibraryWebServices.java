// Stand-in for the library's web services, which cannot be reached from here: one small HTTP
// server on 127.0.0.1 with its own data (stubs/server/data). It serves the configuration files,
// the patron, catalog and events API, the blog's RSS feed and images, and records push
// registrations. Requests arrive as /HOST/PATH, the form the test redirect gives them.
package libraryservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance reads every data file in its constructor, binds a free port and starts serving.
 * Every request goes through handle, which is synchronized, so one request at a time reads or
 * changes the arrays below. Changes to patrons live in memory only and are never written back to
 * the data files.
 */
public class LibraryWebServices {
    /**
     * Relative paths are resolved against the working directory, so the server must be started
     * from the project folder.
     */
    public static final File DATA = new File("stubs/server/data");
    /**
     * Configuration files are served straight from the app's bundled assets.
     */
    public static final File CONFIGURATIONS = new File("src/main/assets");
    /**
     * A checkout whose renewals count is 2 or more cannot be renewed, so a checkout starting at
     * zero can be renewed twice.
     */
    static final int RENEWAL_LIMIT = 2;
    /**
     * Each renewal sets the due date to today plus 21 days, not to the old due date plus 21.
     */
    static final int LOAN_DAYS = 21;
    /**
     * Prefix of every patron, catalog and events call; the host comes first in the path because of
     * the test redirect.
     */
    static final String API = "/webservices.provider.example/api/v1/ccplky/";

    /** The form fields of each push registration received, in order. */
    public final List<Map<String, String>> registrations = new ArrayList<>();
    /** Patrons, catalog records and events, as read from the data files and changed since. */
    public final JsonArray patrons;
    public final JsonArray records;
    public final JsonArray events;
    /** The blog's RSS feed, as read from feed.xml and changed since. */
    public String feed;
    /**
     * Maps a pickup location code to its branch name; through text, an absent code gives the empty
     * string.
     */
    final JsonObject branches;
    private final HttpServer server;

    public LibraryWebServices() throws IOException {
        patrons = read("patrons.json").getAsJsonArray();
        records = read("catalog.json").getAsJsonArray();
        events = read("events.json").getAsJsonArray();
        branches = read("branches.json").getAsJsonObject();
        feed = Files.readString(new File(DATA, "feed.xml").toPath());
        // Port 0 lets the system pick a free port, which port() reports. A backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One root context sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
        // With no executor set, exchanges are handled on the thread that start() creates.
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * A delay of 0 closes the listener at once, without waiting for open exchanges.
     */
    public void stop() {
        server.stop(0);
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(DATA, name).toPath()));
    }

    /**
     * Routes by path in this order, so the first test that matches wins. For example, a path
     * ending in .png is served as an image file even if it lies under the API prefix.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        // putAll runs after the query is read, so a body field replaces a query field with the
        // same key.
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.startsWith("/webservices.provider.example/configurations/site/")) {
                // Only the last path segment names the file, so any folder under site/ resolves to
                // the same asset.
                send(exchange, 200, "application/json", file(CONFIGURATIONS, path));
            } else if (path.startsWith("/push-backend.example/v1/register")) {
                // The fields are stored as received, and tests scan this list for the ones they
                // expect.
                registrations.add(params);
                send(exchange, 200, "application/json", "{\"registered\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/www.library.example/articles/feed")) {
                send(exchange, 200, "application/rss+xml", feed.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                // An image path from any host resolves to the file of that name in the data
                // folder.
                send(exchange, 200, "image/png", file(DATA, path));
            } else if (path.startsWith(API + "patron/")) {
                patron(exchange, path.substring((API + "patron/").length()), params);
            } else if (path.startsWith(API + "catalog/")) {
                catalog(exchange, path.substring((API + "catalog/").length()), params);
            } else if (path.equals(API + "events")) {
                // A missing terms or library parameter means that field is not filtered.
                json(exchange, 200, object("events", findEvents(params.get("terms"), params.get("library"))));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NoSuchFileException e) {
            // Only a missing file gives 404 here; any other IOException goes up to the HTTP
            // server.
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Marks a missing data or asset file so that handle can answer 404.
     */
    static class NoSuchFileException extends IOException {
    }

    /** The file in folder named by the path's last segment. */
    private static byte[] file(File folder, String path) throws IOException {
        // Only the last segment is used: for /host/a/b/cover.png this reads cover.png from the
        // folder.
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        // A directory counts as missing, the same as an absent file.
        if (!file.isFile()) {
            throw new NoSuchFileException();
        }
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Splits on & and then on the first =. A field with no = gets the empty string, and a repeated
     * key keeps its last value. For a=1&b&a=x%20y the map is a to "x y" and b to empty.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // URLDecoder throws on a malformed escape such as %G1; the raw key and value are
                // kept so the request still goes through.
                fields.put(key, value);
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        // The declared length is the exact byte count, so the whole body must be written before
        // the stream closes.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void json(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static String text(JsonObject object, String name) {
        // A missing member gives the empty string, so callers can compare texts without null
        // checks.
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    /** True when every word of terms is in one of the texts, ignoring case. */
    static boolean matches(String terms, String... texts) {
        // Each word is a substring test on the joined texts, so the terms "lang" match "Mango
        // Languages".
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        // Null or blank terms split into a single empty word, which the isEmpty check skips, so
        // they match everything.
        for (String word : (terms == null ? "" : terms).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!word.isEmpty() && !all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- patrons

    private JsonObject findPatron(String barcode, String password) {
        // Barcode and password must both match exactly. A null parameter never equals a text, so
        // it finds no patron.
        for (JsonElement element : patrons) {
            JsonObject patron = element.getAsJsonObject();
            if (text(patron, "barcode").equals(barcode) && text(patron, "password").equals(password)) {
                return patron;
            }
        }
        return null;
    }

    private void patron(HttpExchange exchange, String call, Map<String, String> params) throws IOException {
        JsonObject patron = findPatron(params.get("barcode"), params.get("password"));
        // validate answers 200 even for bad credentials, with valid false; every other call needs
        // a matching patron and answers 401 without one.
        if (call.equals("validate")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("valid", patron != null);
            if (patron != null) {
                answer.add("patron", describePatron(patron));
            }
            json(exchange, 200, answer);
            return;
        }
        if (patron == null) {
            json(exchange, 401, object("message", new Gson().toJsonTree("Invalid barcode or password")));
            return;
        }
        JsonObject answer = new JsonObject();
        switch (call) {
            case "checkouts":
            case "holds":
                answer.add("fines", patron.get("fines"));
                answer.add(call, call.equals("checkouts") ? describeCheckouts(patron) : describeHolds(patron));
                break;
            case "items":
                // records is a comma-separated list of record ids. When it is missing, it becomes
                // one empty id, which is reported as a failure.
                answer = manageItems(patron, params.get("action"), List.of(params.getOrDefault("records", "").split(",")));
                break;
            case "request":
                answer = request(patron, params.get("record"), params.get("location"));
                break;
            default:
                // An unknown call gets 404 only after the credentials are checked, so bad
                // credentials give 401 even here.
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        json(exchange, 200, answer);
    }

    /**
     * Copies only these four fields, plus fines under totalFines, so the password stays out of the
     * answer.
     */
    private JsonObject describePatron(JsonObject patron) {
        JsonObject account = new JsonObject();
        for (String name : new String[]{"name", "barcode", "expirationDate", "homeLibrary"}) {
            account.add(name, patron.get(name));
        }
        account.add("totalFines", patron.get("fines"));
        return account;
    }

    private JsonArray describeCheckouts(JsonObject patron) {
        JsonArray items = new JsonArray();
        for (JsonElement element : patron.getAsJsonArray("checkouts")) {
            JsonObject checkout = element.getAsJsonObject();
            // Compared with today's date on every request, so a checkout due today is not overdue,
            // but one due yesterday is.
            boolean overdue = LocalDate.parse(text(checkout, "dueDate")).isBefore(LocalDate.now());
            JsonObject item = new JsonObject();
            item.add("recordId", checkout.get("recordId"));
            item.addProperty("title", title(text(checkout, "recordId")));
            item.add("dueDate", checkout.get("dueDate"));
            // The status carries the stored due date, with "OVERDUE - " in front once that date
            // has passed.
            item.addProperty("status", (overdue ? "OVERDUE - Due " : "Due ") + text(checkout, "dueDate"));
            item.addProperty("isOverdue", overdue);
            items.add(item);
        }
        return items;
    }

    private JsonArray describeHolds(JsonObject patron) {
        JsonArray items = new JsonArray();
        for (JsonElement element : patron.getAsJsonArray("holds")) {
            JsonObject hold = element.getAsJsonObject();
            String state = text(hold, "state");
            JsonObject item = new JsonObject();
            item.add("recordId", hold.get("recordId"));
            item.addProperty("title", title(text(hold, "recordId")));
            // A waiting hold's place is worked out again on each call from the other patrons'
            // holds.
            item.addProperty("status", state.equals("ready") ? "Ready for pickup"
                    : state.equals("frozen") ? "Frozen" : "Waiting, number " + queuePosition(patron, text(hold, "recordId")) + " in line");
            // The location code becomes the branch name, and an unknown code gives an empty name.
            item.addProperty("pickupLocation", text(branches, text(hold, "pickupLocation")));
            item.addProperty("isReady", state.equals("ready"));
            item.addProperty("isFrozen", state.equals("frozen"));
            items.add(item);
        }
        return items;
    }

    /** 1 plus the holds that other patrons have on the record. */
    private int queuePosition(JsonObject patron, String recordId) {
        // Counts the other patrons holding the record, in any state. With two such patrons the
        // position is 3. Patrons are compared by identity, so the patron's own hold is not
        // counted.
        int position = 1;
        for (JsonElement element : patrons) {
            if (element != patron && findHold(element.getAsJsonObject(), recordId) != null) {
                position++;
            }
        }
        return position;
    }

    /**
     * Returns the first hold with that record id, or null.
     */
    private static JsonObject findHold(JsonObject patron, String recordId) {
        for (JsonElement element : patron.getAsJsonArray("holds")) {
            if (text(element.getAsJsonObject(), "recordId").equals(recordId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject manageItems(JsonObject patron, String action, List<String> recordIds) {
        List<String> done = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (String recordId : recordIds) {
            String failure = null;
            // renew does its own checkout lookup; every other action first needs a hold on the
            // record.
            if ("renew".equals(action)) {
                failure = renew(patron, recordId);
            } else {
                JsonObject hold = findHold(patron, recordId);
                if (hold == null) {
                    failure = "not on hold";
                } else if ("cancel".equals(action)) {
                    // Removes that hold object from the patron's array, so it also stops counting
                    // in queue positions.
                    patron.getAsJsonArray("holds").remove(hold);
                } else if ("freeze".equals(action) || "unfreeze".equals(action)) {
                    hold.addProperty("state", "freeze".equals(action) ? "frozen" : "waiting");
                } else {
                    // A missing or unknown action fails for each record, and the message verb
                    // becomes Updated.
                    failure = "unknown action";
                }
            }
            if (failure == null) {
                done.add(title(recordId));
            } else {
                failed.add(title(recordId) + " (" + failure + ")");
            }
        }
        // Renewing records titled A and B, with B at its limit, gives "Renewed: A. Not renewed: B
        // (renewal limit reached)." and success false.
        String verb = "renew".equals(action) ? "Renewed" : "cancel".equals(action) ? "Cancelled" : "Updated";
        StringBuilder message = new StringBuilder();
        if (!done.isEmpty()) {
            message.append(verb).append(": ").append(String.join(", ", done)).append(". ");
        }
        if (!failed.isEmpty()) {
            message.append("Not ").append(verb.toLowerCase(Locale.ROOT)).append(": ").append(String.join(", ", failed)).append(".");
        }
        JsonObject answer = new JsonObject();
        // success is true only when no record failed.
        answer.addProperty("success", failed.isEmpty());
        answer.addProperty("message", message.toString().trim());
        return answer;
    }

    /** Extends the due date by a loan period from today, or says why it cannot. */
    private String renew(JsonObject patron, String recordId) {
        for (JsonElement element : patron.getAsJsonArray("checkouts")) {
            JsonObject checkout = element.getAsJsonObject();
            if (!text(checkout, "recordId").equals(recordId)) {
                continue;
            }
            // The limit is checked before holds, so a checkout at its limit reports the limit even
            // when others hold the record.
            if (checkout.get("renewals").getAsInt() >= RENEWAL_LIMIT) {
                return "renewal limit reached";
            }
            // Any other patron's hold on the record blocks renewal, whatever its state, frozen
            // included.
            for (JsonElement other : patrons) {
                if (other != patron && findHold(other.getAsJsonObject(), recordId) != null) {
                    return "on hold for another patron";
                }
            }
            checkout.addProperty("renewals", checkout.get("renewals").getAsInt() + 1);
            // Counted from today, so two renewals on the same day give the same due date but still
            // use up both renewals.
            checkout.addProperty("dueDate", LocalDate.now().plusDays(LOAN_DAYS).toString());
            return null;
        }
        // Also returned for an empty id or one that is not among the patron's checkouts.
        return "not checked out";
    }

    /**
     * Checks run in this order and the first failing one sets the message. Only a new hold changes
     * patron data.
     */
    private JsonObject request(JsonObject patron, String recordId, String location) {
        JsonObject answer = new JsonObject();
        JsonObject record = findRecord(recordId);
        String branch = text(branches, location);
        boolean placed = false;
        if (record == null) {
            answer.addProperty("message", "That item is not in the catalog.");
        } else if (branch.isEmpty()) {
            answer.addProperty("message", "That pickup location does not exist.");
        } else if (findHold(patron, recordId) != null) {
            answer.addProperty("message", "You already have a hold on " + text(record, "title") + ".");
        } else {
            JsonObject hold = new JsonObject();
            hold.addProperty("recordId", recordId);
            hold.addProperty("state", "waiting");
            hold.addProperty("pickupLocation", location);
            // The new hold is added at the end of the patron's holds and now raises other patrons'
            // queue positions for this record.
            patron.getAsJsonArray("holds").add(hold);
            placed = true;
            answer.addProperty("message", "Your hold on " + text(record, "title") + " has been placed for pickup at " + branch + ".");
        }
        answer.addProperty("success", placed);
        return answer;
    }

    // ---------------------------------------------------------------- catalog

    private JsonObject findRecord(String recordId) {
        for (JsonElement element : records) {
            if (text(element.getAsJsonObject(), "recordId").equals(recordId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String title(String recordId) {
        JsonObject record = findRecord(recordId);
        // Falls back to the id itself, so messages still name a record that is not in the catalog.
        return record == null ? recordId : text(record, "title");
    }

    /** A record as the search and ISBN answers give it: the title URL-encoded. */
    private static JsonObject describeRecord(JsonObject record) {
        JsonObject result = new JsonObject();
        for (String name : new String[]{"recordId", "author", "publisher", "coverImage", "isDigital", "link"}) {
            result.add(name, record.get(name));
        }
        // The title is form-encoded, so spaces become plus signs: Winter Reading becomes
        // Winter+Reading.
        result.addProperty("title", URLEncoder.encode(text(record, "title"), StandardCharsets.UTF_8));
        // In the answer, material is taken from the record's format member.
        result.add("material", record.get("format"));
        return result;
    }

    private void catalog(HttpExchange exchange, String call, Map<String, String> params) throws IOException {
        if (call.equals("search")) {
            String material = params.getOrDefault("material", "");
            JsonArray results = new JsonArray();
            for (JsonElement element : records) {
                JsonObject record = element.getAsJsonObject();
                // An empty material parameter allows any material; otherwise it must equal the
                // record's material member, ignoring case. Subjects are searched in their JSON
                // text, so every subject string is included.
                if ((material.isEmpty() || material.equalsIgnoreCase(text(record, "material")))
                        && matches(params.get("terms"), text(record, "title"), text(record, "author"), record.get("subjects").toString())) {
                    results.add(describeRecord(record));
                }
            }
            json(exchange, 200, object("results", results));
        } else if (call.startsWith("isbn/")) {
            String isbn = call.substring("isbn/".length());
            JsonObject answer = new JsonObject();
            for (JsonElement element : records) {
                if (text(element.getAsJsonObject(), "isbn").equals(isbn)) {
                    // add replaces an earlier member with the same name, so if several records
                    // share the ISBN, the answer holds the last one.
                    answer.add("result", describeRecord(element.getAsJsonObject()));
                }
            }
            answer.addProperty("found", answer.has("result"));
            if (!answer.has("result")) {
                answer.addProperty("message", "No item in the catalog has the ISBN " + isbn + ".");
            }
            json(exchange, 200, answer);
        } else if (call.startsWith("details/") && findRecord(call.substring("details/".length())) != null) {
            // The record is looked up a second time for the page; an unknown id has already gone
            // to the 404 branch.
            JsonObject record = findRecord(call.substring("details/".length()));
            // Record fields go into the HTML as they are stored, and a missing one leaves its
            // element empty.
            String html = "<html><body><h2>" + text(record, "title") + "</h2><p>By " + text(record, "author") + "</p><p>"
                    + text(record, "publisher") + " (" + text(record, "format") + ")</p><p>ISBN " + text(record, "isbn")
                    + "</p><p>" + text(record, "summary") + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- events

    private JsonArray findEvents(String terms, String library) {
        JsonArray found = new JsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            if ((library == null || library.isEmpty() || library.equalsIgnoreCase(text(event, "library")))
                    && matches(terms, text(event, "title"), text(event, "summary"))) {
                // The event object is added as stored, with all of its members.
                found.add(event);
            }
        }
        return found;
    }
}
