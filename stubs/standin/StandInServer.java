/*
 * Stand-in for the app's sync server, which cannot be reached: a small JDK HttpServer that keeps
 * planned visits, accomplished visits and answered forms in memory, seeded from a JSON file. The
 * app finds it through its Settings "serverUrl" (this server prints its URL when it starts).
 *
 * Start: java -cp CLASSES:ANDROID_ALL_JAR standin.StandInServer SEED.json [PORT]
 * (org.json comes from android-all; PORT 0 or none picks a free port; it listens on loopback.)
 * Tests start it in-process with StandInServer.start(seedJson, 0).
 *
 * JSON it speaks (times are seconds since the epoch):
 *   planned visit:      {"id" (the app's foreign id), "planId", "formId", "companyId",
 *                        "customerId", "appUserId", "status", "startTime", "endTime",
 *                        "accomplishedId", "title", "customerName", "customerAddress",
 *                        "scheduledBy"}
 *   accomplished visit: {"id", "plannedVisitId", "status", "checkinTime", "checkoutTime"}
 *   form:               {"id", "remoteId", "name", "visitId", "answers", "answeredAt"}
 * Paths:
 *   GET  /companies/{companyId}/planned-visits?from=S&to=S  the company's visits starting in
 *                                                           [from, to): an array
 *   GET  /planned-visits/{id}                               one visit, 404 when unknown
 *   PUT  /planned-visits/{id}                               stores the visit sent under that id
 *   GET  /accomplished-visits?from=S&to=S                   those checked in within [from, to]
 *   POST /accomplished-visits                               stores an array of them by id
 *   POST /forms                                             keeps an array of answered forms
 * Each answers 200 with JSON (what it stores, for a PUT/POST), 404 or 400 {"error": ...}.
 *
 * Seed: {"plannedVisits": [...], "accomplishedVisits": [...], "forms": [...]}, where startTime,
 * endTime, checkinTime and checkoutTime are seconds after the start of today (local midnight when
 * the server starts): 32400 is today at 09:00.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StandInServer {

    private static final String[] SEED_TIMES = {"startTime", "endTime", "checkinTime", "checkoutTime"};

    private final Map<Long, JSONObject> plannedVisits = new TreeMap<>();
    private final Map<Long, JSONObject> accomplishedVisits = new TreeMap<>();
    private final List<JSONObject> forms = new ArrayList<>();
    private final HttpServer server;

    private StandInServer(String seedJson, int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(seedJson);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis() / 1000L;
        for (JSONObject visit : seeded(seed, "plannedVisits", startOfToday)) {
            plannedVisits.put(visit.getLong("id"), visit);
        }
        for (JSONObject visit : seeded(seed, "accomplishedVisits", startOfToday)) {
            accomplishedVisits.put(visit.getLong("id"), visit);
        }
        forms.addAll(seeded(seed, "forms", startOfToday));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(String seedJson, int port) throws IOException, JSONException {
        return new StandInServer(seedJson, port);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer SEED.json [PORT]");
            System.exit(2);
        }
        String seed = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        StandInServer standIn = start(seed, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in server at " + standIn.getUrl());
    }

    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> getForms() {
        return new ArrayList<>(forms);
    }

    private static List<JSONObject> seeded(JSONObject seed, String key, long startOfToday)
            throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject record = array.getJSONObject(i);
            for (String time : SEED_TIMES) {
                if (record.has(time)) {
                    record.put(time, startOfToday + record.getLong(time));
                }
            }
            records.add(record);
        }
        return records;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI(), readBody(exchange));
            if (answer == null) {
                code = 404;
                answer = new JSONObject().put("error", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            answer = "{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream output = exchange.getResponseBody();
        output.write(bytes);
        output.close();
    }

    /**
     * The answer for a request, or null for 404.
     */
    private synchronized Object route(String method, URI uri, String body) throws JSONException {
        String[] path = uri.getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, Long> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], Long.parseLong(keyValue[1]));
            }
        }
        if (method.equals("GET") && path.length == 3 && path[0].equals("companies")
                && path[2].equals("planned-visits")) {
            long companyId = Long.parseLong(path[1]);
            JSONArray visits = new JSONArray();
            for (JSONObject visit : plannedVisits.values()) {
                long start = visit.optLong("startTime");
                if (visit.optLong("companyId") == companyId && start >= query.get("from")
                        && start < query.get("to")) {
                    visits.put(visit);
                }
            }
            return visits;
        }
        if (path.length == 2 && path[0].equals("planned-visits")) {
            long id = Long.parseLong(path[1]);
            if (method.equals("GET")) {
                return plannedVisits.get(id);
            }
            if (method.equals("PUT")) {
                JSONObject visit = new JSONObject(body).put("id", id);
                plannedVisits.put(id, visit);
                return visit;
            }
        }
        if (path.length == 1 && path[0].equals("accomplished-visits")) {
            if (method.equals("GET")) {
                JSONArray visits = new JSONArray();
                for (JSONObject visit : accomplishedVisits.values()) {
                    long checkin = visit.optLong("checkinTime");
                    if (checkin >= query.get("from") && checkin <= query.get("to")) {
                        visits.put(visit);
                    }
                }
                return visits;
            }
            if (method.equals("POST")) {
                JSONArray visits = new JSONArray(body);
                for (int i = 0; i < visits.length(); i++) {
                    accomplishedVisits.put(visits.getJSONObject(i).getLong("id"), visits.getJSONObject(i));
                }
                return visits;
            }
        }
        if (method.equals("POST") && path.length == 1 && path[0].equals("forms")) {
            JSONArray received = new JSONArray(body);
            for (int i = 0; i < received.length(); i++) {
                forms.add(received.getJSONObject(i));
            }
            return received;
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream input = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
            body.write(buffer, 0, read);
        }
        input.close();
        return body.toString("UTF-8");
    }
}
