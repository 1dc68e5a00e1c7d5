// Stand-in for the download host (files.example/...apk, over http or https), for the tests and
// the example only; it is not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Answers GET for a path ending in .apk with 2 to 8 KB of bytes worked out from the path, so the
 * same path always gives the same bytes.
 */
final class DownloadHandler {

    private DownloadHandler() {
    }

    static void handle(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Allow", "GET, HEAD");
            StandIn.send(exchange, 405, "text/plain; charset=utf-8", "downloads take GET");
            return;
        }
        byte[] seed = StandIn.digest("SHA-256", path.getBytes(StandardCharsets.UTF_8));
        int length = 2048 + ((seed[0] & 0xff) << 8 | (seed[1] & 0xff)) % 6144;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int block = 0; bytes.size() < length; block++)
            bytes.write(StandIn.digest("SHA-256", (path + "#" + block).getBytes(StandardCharsets.UTF_8)));
        byte[] body = new byte[length];
        System.arraycopy(bytes.toByteArray(), 0, body, 0, length);
        StandIn.send(exchange, 200, "application/vnd.android.package-archive", body);
    }
}
