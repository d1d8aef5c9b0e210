/*
 * Stand-in for the app's web service (https://api.service.example/download/services/app.htm), which can't be had
 * here: a small working server on 127.0.0.1. Start it with `java stubs/server/ApiServer.java 8089` and point the
 * app at it with the system property api.url=http://127.0.0.1:8089. It keeps registered passwords and feedback in
 * memory and prints the mails it would send.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One handler instance serves every request to its context, and its password map, keyed by e-mail
 * and written only by register, lasts only as long as that server.
 */
public class ApiServer implements HttpHandler {
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    /**
     * Binds to loopback only. Port 0 picks a free port, and a backlog of 0 means the system
     * default. The server is returned already started, and the caller must stop it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/download/services/app.htm", new ApiServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // Uses port 8089 when no argument is given. The server keeps serving after main returns.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ApiServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The body is merged after the query, so a key in both takes the body's value:
        // ?action=reset with body action=register registers.
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // String.valueOf turns a missing field into the text "null", so a missing action reaches
        // default with 400 rather than a NullPointerException in the switch.
        String email = String.valueOf(form.get("email"));
        String message;
        int code = 200;
        switch (String.valueOf(form.get("action"))) {
            case "register":
                // the app sends the password URL-encoded once more than the form needs
                passwords.put(email, URLDecoder.decode(String.valueOf(form.get("password")), StandardCharsets.UTF_8));
                message = "Registered " + email;
                break;
            case "reset":
                String password = passwords.get(email);
                // An unknown e-mail still answers 200, with the message telling the app about it.
                if (password == null) {
                    message = "The e-mail " + email + " is unknown.";
                } else {
                    System.out.println("Mail to " + email + ": your password is " + password);
                    message = "Your password was sent to " + email + ".";
                }
                break;
            case "feedback":
                // Nothing is kept, and a missing phone or message prints as null.
                System.out.println("Feedback from " + email + " (" + form.get("phone") + "): " + form.get("message"));
                message = "Thank you for your feedback.";
                break;
            default:
                code = 400;
                message = "Unknown action";
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added in a"b → a\"b
        // is not doubled again. The e-mail is echoed in the message, which is why escaping is
        // needed.
        byte[] body = ("{\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length given is the UTF-8 byte count, not the character count, and it has to be set
        // before the body is written.
        exchange.sendResponseHeaders(code, body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Returns a mutable map even for null or empty input, because handle calls putAll on it. Both
     * parts of each pair are URL-decoded, so + becomes a space. A pair with no '=' maps to "", and
     * a later duplicate key wins: a=1&b&a=2 gives {a=2, b=""}.
     */
    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
