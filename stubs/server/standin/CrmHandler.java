// Stand-in for the portal's customer-service web service
// (https://www.portal.example/service/ws/AddCrm/service3.asmx/AddCrm), for the tests and the
// example only; it is not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Takes a customer-service ticket posted as a form behind HTTP basic auth. Answers XML with Retval
 * "K" and the ticket number when every field is filled in (and records the ticket as "AddCrm"),
 * Retval "E" naming the empty fields otherwise.
 */
final class CrmHandler {

    static final String PATH = "/service/ws/AddCrm/service3.asmx/AddCrm";

    private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString(
            "YOUR_BASIC_AUTH_USER:YOUR_BASIC_AUTH_PASSWORD".getBytes(StandardCharsets.UTF_8));
    private static final String[] FIELDS = {"GameId", "UserName", "UserTel", "UserMail", "Game",
            "ServerName", "CharName", "GameUID", "QContent"};

    private CrmHandler() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.getResponseHeaders().set("Allow", "POST");
            StandIn.send(exchange, 405, "text/plain; charset=utf-8", "AddCrm takes POST");
            return;
        }
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"AddCrm\"");
            StandIn.send(exchange, 401, "text/plain; charset=utf-8", "401 Unauthorized");
            return;
        }

        Map<String, String> form = StandIn.params(exchange);
        List<String> empty = new ArrayList<>();
        for (String field : FIELDS) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty())
                empty.add(field);
        }

        String retval;
        String message;
        if (empty.isEmpty()) {
            retval = "K";
            synchronized (StandIn.state()) {
                StandIn.record("AddCrm", form);
                message = "已收到您的問題，案件編號 " + StandIn.records("AddCrm").size();
            }
        } else {
            retval = "E";
            message = "欄位不可空白: " + String.join(", ", empty);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Retval>" + retval
                + "</Retval><MESSAGE>" + escape(message) + "</MESSAGE></Result>";
        StandIn.send(exchange, 200, "text/xml; charset=utf-8", xml);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
