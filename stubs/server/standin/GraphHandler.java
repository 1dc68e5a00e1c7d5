// Stand-in for Facebook's graph API (https://graph.facebook.com/v2.8/{user}/ids_for_business), for
// the tests and the example only; it is not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET /v2.8/{user}/ids_for_business?access_token=T with the user's one business id, derived
 * from the user id (so it is stable), and an app id derived from the token.
 */
final class GraphHandler {

    private static final Pattern IDS_FOR_BUSINESS = Pattern.compile("/v2\\.8/([^/]+)/ids_for_business");

    private GraphHandler() {
    }

    static void handle(HttpExchange exchange, String path) throws IOException {
        Matcher matcher = IDS_FOR_BUSINESS.matcher(path);
        if (!matcher.matches() || !exchange.getRequestMethod().equals("GET")) {
            error(exchange, 400, 100, "Unsupported " + exchange.getRequestMethod() + " request: " + path);
            return;
        }
        String token = StandIn.params(exchange).getOrDefault("access_token", "");
        if (token.isEmpty()) {
            error(exchange, 400, 104, "An access token is required to request this resource.");
            return;
        }
        String json = "{\"data\":[{\"id\":" + StandIn.quote(numericId("business", matcher.group(1)))
                + ",\"app\":{\"id\":" + StandIn.quote(numericId("app", token)) + "}}]}";
        StandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        String json = "{\"error\":{\"message\":" + StandIn.quote(message)
                + ",\"type\":\"OAuthException\",\"code\":" + code + "}}";
        StandIn.send(exchange, status, "application/json; charset=utf-8", json);
    }

    /** A 16-digit id that depends only on kind and input. */
    private static String numericId(String kind, String input) {
        byte[] hash = StandIn.digest("SHA-256", (kind + ":" + input).getBytes(StandardCharsets.UTF_8));
        long n = ByteBuffer.wrap(hash).getLong() & Long.MAX_VALUE;
        return String.valueOf(1_000_000_000_000_000L + n % 9_000_000_000_000_000L);
    }
}
