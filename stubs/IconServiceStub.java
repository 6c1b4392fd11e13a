/*
 * Stand-in for the account-icon service (www.icon-service.example) that TwitterIconActivity
 * downloads from, which cannot be reached here. It answers GET /twicon?id=ACCOUNT&size=SIZE with a
 * PNG square whose colour is made from the account id, so each account gets its own icon; a
 * missing or empty id answers 404. Nothing is stored.
 *
 * By hand: java stubs/IconServiceStub.java PORT, then run the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. The tests start it with start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class IconServiceStub {

    private static final int ICON_SIZE = 73;

    /** Starts the service on the port (0 picks a free one) of this machine's loopback. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/twicon", exchange -> {
            String id = null;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("id=")) {
                        id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                    }
                }
            }
            if (id == null || id.isEmpty()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] png = icon(id);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        return server;
    }

    /** A square filled with a colour taken from the id's hash. */
    static byte[] icon(String id) throws IOException {
        Color color = new Color(id.hashCode() & 0xffffff);
        BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < ICON_SIZE; y++) {
            for (int x = 0; x < ICON_SIZE; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("icon service stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
