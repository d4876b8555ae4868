// Stand-in for the panel server that the SDK's get_surveys url names, which can't be reached here: the
// JDK's HTTP server on 127.0.0.1 and a free port, serving the apps in stubs/panel/apps.json. It answers
// from its input: the get_surveys list, members' push tokens, member registration, and the survey
// pages' ends. start() also sends this JVM's https requests for the panel host to it, as a hosts-file
// entry would; the system property panel.port names its port. Its handlers run one at a time, on the
// server's thread.
package panelstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PanelServer {

    public static final String PANEL_HOST = "surveys.mypanelhub.com";
    private static JSONObject apps;

    public static synchronized void start() throws Exception {
        if (apps != null) {
            return;
        }
        apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/panel/apps.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/survey_route/get_surveys", handler(PanelServer::getSurveys));
        server.createContext("/survey_route/upload_app_key", handler(PanelServer::uploadAppKey));
        server.createContext("/register", handler(PanelServer::register));
        server.createContext("/survey/", handler(exchange -> redirect(exchange, "complete")));
        server.start();
        System.setProperty("panel.port", String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!PANEL_HOST.equals(url.getHost())) {
                        throw new UnknownHostException(url.getHost());
                    }
                    Proxy panel = new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress("127.0.0.1", Integer.getInteger("panel.port")));
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection(panel);
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier class loader in this JVM; it reads panel.port on every request
        }
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handler(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString());
            }
        };
    }

    private static void getSurveys(HttpExchange exchange) throws Exception {
        Map<String, String> form = form(exchange);
        JSONObject app = apps.optJSONObject(form.getOrDefault("KEY", ""));
        String member = form.get("MEMBER_ID");
        JSONObject answer = new JSONObject().put("data", JSONObject.NULL);
        if (app != null) {
            JSONArray data = new JSONArray();
            if (!contains(app.getJSONArray("members"), member)) {
                data.put(new JSONObject().put("is_register", 1)
                        .put("url", base(exchange) + "/register?member_id=" + encode(member) + "&key=" + encode(form.get("KEY"))));
            } else {
                JSONArray surveys = app.getJSONArray("surveys");
                for (int i = 0; i < surveys.length(); i++) {
                    JSONObject survey = surveys.getJSONObject(i);
                    data.put(new JSONObject()
                            .put("url", base(exchange) + "/survey/" + survey.getInt("id") + "?member_id=" + encode(member))
                            .put("routed_survey", survey.getBoolean("routed") ? 1 : 0)
                            .put("payload", new JSONObject()
                                    .put("points", survey.getInt("points"))
                                    .put("research_category", survey.getString("category"))
                                    .put("estimated_loi", survey.getInt("loi"))
                                    .put("transaction_id", member + "-" + survey.getInt("id"))));
                }
            }
            answer.put("data", data);
        }
        send(exchange, 200, answer.toString());
    }

    private static void uploadAppKey(HttpExchange exchange) throws Exception {
        Map<String, String> form = form(exchange);
        JSONObject app = apps.optJSONObject(form.getOrDefault("API_KEY", ""));
        if (app == null || !contains(app.getJSONArray("members"), form.get("MEMBER_ID"))) {
            send(exchange, 404, "unknown app or member");
            return;
        }
        if (!app.has("tokens")) {
            app.put("tokens", new JSONObject());
        }
        send(exchange, 200, app.getJSONObject("tokens").put(form.get("MEMBER_ID"), form.get("APP_KEY")).toString());
    }

    private static void register(HttpExchange exchange) throws Exception {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        JSONObject app = apps.optJSONObject(query.getOrDefault("key", ""));
        String member = query.get("member_id");
        if (app == null || member == null) {
            send(exchange, 404, "unknown app or member");
            return;
        }
        if (!contains(app.getJSONArray("members"), member)) {
            app.getJSONArray("members").put(member);
        }
        redirect(exchange, "registered");
    }

    private static void redirect(HttpExchange exchange, String status) throws IOException {
        exchange.getResponseHeaders().set("Location", base(exchange) + "/survey_route/end?status=" + status);
        send(exchange, 302, "");
    }

    private static String base(HttpExchange exchange) {
        return "https://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static boolean contains(JSONArray members, String member) throws Exception {
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(member)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
