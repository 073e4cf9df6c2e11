// Stand-in for the account service that the sign-in and catalog pages talk to (a sign-in service that can't be had
// here): a single-file program on the JDK's HTTP server, on localhost, accounts kept in memory by e-mail. Every
// account it makes has rank 0, the unpaid rank that shows ads.
// Run: java [-Dport=8090] [-Dversion=3.0] [-Dmaintenance=true] [-Dstore=URL] stubs/AccountServer.java
//   POST /login (email, senha)  -> {userid, username, email, token, rank} or {error}
//   GET  /status?v=VERSION      -> {maintenance, update}: update is the store link when VERSION is older than -Dversion

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    record Account(int id, String username, String email, String senha, String token, String rank) {
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8090);
        String version = System.getProperty("version", "3.0");
        boolean maintenance = Boolean.getBoolean("maintenance");
        String store = System.getProperty("store", "market://details?id=to.zaltaria");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = form.getOrDefault("email", "").trim().toLowerCase();
            String senha = form.getOrDefault("senha", "");
            if (email.isEmpty() || senha.isEmpty()) {
                reply(exchange, 400, "{\"error\":\"Informe e-mail e senha\"}");
                return;
            }
            Account account = ACCOUNTS.computeIfAbsent(email, key -> new Account(ACCOUNTS.size() + 1,
                    key.split("@")[0], key, senha, UUID.randomUUID().toString(), "0"));
            if (!account.senha().equals(senha)) {
                reply(exchange, 403, "{\"error\":\"Senha incorreta\"}");
                return;
            }
            reply(exchange, 200, String.format("{\"userid\":\"%d\",\"username\":\"%s\",\"email\":\"%s\",\"token\":\"%s\",\"rank\":\"%s\"}",
                    account.id(), json(account.username()), json(account.email()), account.token(), account.rank()));
        });
        server.createContext("/status", exchange -> {
            String asked = form(exchange.getRequestURI().getRawQuery()).getOrDefault("v", "0");
            String update = older(asked, version) ? store : "";
            reply(exchange, 200, "{\"maintenance\":" + maintenance + ",\"update\":\"" + json(update) + "\"}");
        });
        server.start();
        System.out.println("account service on http://localhost:" + port + " (version " + version
                + (maintenance ? ", maintenance" : "") + ")");
    }

    /** Whether dotted version a is older than b. */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
