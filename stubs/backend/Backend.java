/*
 * Plain stand-in for the app's own backend (it issues the payee's UPI id and the order id, and checks
 * payments: a billing and sign-in service, which is not rebuilt). It takes the app's form POSTs on
 * 127.0.0.1 at the port given as its argument, and needs nothing but the JDK:
 *     java stubs/backend/Backend.java 8080
 * get_user answers status 200, the merchant's UPI id and a new order id; postresp always answers
 * unpaid: it never says "success".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class Backend {

    public static void main(String[] args) throws IOException {
        AtomicLong orders = new AtomicLong(System.currentTimeMillis());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/dashboard/AppC/get_user", exchange ->
                reply(exchange, "{\"status\":200,\"upiid\":\"merchant@upi\",\"order_id\":\"" + orders.incrementAndGet() + "\"}"));
        server.createContext("/dashboard/AppC/postresp", exchange ->
                reply(exchange, "{\"status\":\"pending\",\"apiStatus\":\" not confirmed: no payment was received\"}"));
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + args[0]);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
