/*
 * Stand-in for the DorvaTec server, which is not at hand here: a small HTTP server on 127.0.0.1 for
 * the app's runs and tests on this machine. It takes the library's form posts:
 *   /ewaf/addIncidentReport  keeps the incident as a file incident*.properties in DIR, answers OK
 *   /ewaf/ajax/sendFeedback  keeps the feedback as a file feedback*.properties in DIR, answers the app info
 *   /ewaf/ajax/getAppInfo    answers the app info
 * The app info is the properties file APPINFO as it stands (appVersionCode, updateConfigFrequence and the
 * app's custom properties). A post without the app key, a feedback without its message, or an app info
 * asked for while APPINFO does not exist is answered "ERROR:" with the reason.
 *
 * Start: java stubs/DorvaTecServer.java PORT DIR APPINFO
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class DorvaTecServer {

    static final String APP_KEY = "__ABT_CORE_appKey";
    static final String FEEDBACK_MESSAGE = "feedbackMsg";

    private final HttpServer server;
    private final File dir;
    private final File appInfo;

    public DorvaTecServer(int port, File dir, File appInfo) throws IOException {
        this.dir = dir;
        this.appInfo = appInfo;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ewaf/addIncidentReport", exchange -> answer(exchange, incident(parseForm(exchange))));
        server.createContext("/ewaf/ajax/sendFeedback", exchange -> answer(exchange, feedback(parseForm(exchange))));
        server.createContext("/ewaf/ajax/getAppInfo", exchange -> answer(exchange, appInfo(parseForm(exchange))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String incident(Properties form) throws IOException {
        if (form.getProperty(APP_KEY, "").isEmpty()) return "ERROR:missing " + APP_KEY;
        save(form, "incident");
        return "OK";
    }

    private String feedback(Properties form) throws IOException {
        if (form.getProperty(FEEDBACK_MESSAGE, "").isEmpty()) return "ERROR:missing " + FEEDBACK_MESSAGE;
        String answer = appInfo(form);
        if (!answer.startsWith("ERROR:")) save(form, "feedback");
        return answer;
    }

    private String appInfo(Properties form) throws IOException {
        if (form.getProperty(APP_KEY, "").isEmpty()) return "ERROR:missing " + APP_KEY;
        if (!appInfo.isFile()) return "ERROR:no app info at " + appInfo;
        return new String(Files.readAllBytes(appInfo.toPath()), StandardCharsets.ISO_8859_1);
    }

    private void save(Properties form, String kind) throws IOException {
        File file = File.createTempFile(kind, ".properties", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            form.store(out, null);
        }
    }

    private static Properties parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Properties form = new Properties();
        for (String field : body.toString(StandardCharsets.UTF_8).split("&")) {
            if (field.isEmpty()) continue;
            int eq = field.indexOf('=');
            String name = eq < 0 ? field : field.substring(0, eq);
            String value = eq < 0 ? "" : field.substring(eq + 1);
            form.setProperty(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java stubs/DorvaTecServer.java PORT DIR APPINFO");
            System.exit(2);
        }
        new DorvaTecServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("DorvaTec stand-in on http://127.0.0.1:" + args[0] + ", files in " + args[1]);
    }
}
