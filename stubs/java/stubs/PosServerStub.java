// Stand-in for the POS learning-record server (pos.publisher.example), the app's membership check.
// It speaks the app's protocol (a POST of <spif>-rooted XML to /spif/<operation>, answered with
// <spif><status>…</status></spif>) and, as a licence server's stand-in must, refuses: a login is
// answered with a refusal code (E0102 when the ID or password is empty, E0101 otherwise), every
// other operation with E0104, since it carries no token this server issued (it issues none), and
// a request that is not <spif> XML with E0105. Requests are expected in proxy form
// (http.proxyHost/http.proxyPort pointed here), so routing uses the URI's host and path.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public final class PosServerStub extends StubServer {

    private static final String HOST = "pos.publisher.example";
    private static final String PREFIX = "/spif/";
    private static final Set<String> OPERATIONS = Set.of("login", "logout", "rbt-lockon", "rbt-lockin",
            "rbt-lockoff", "rbt-chishikidanaDl", "rbt-chishikidanaUl", "rbt-historyUl");

    private PosServerStub(int port) throws IOException {
        super(port, "pos-server-stub", PosServerStub::handle);
    }

    /** Starts the stub on 127.0.0.1:port; port 0 picks any free port. */
    public static PosServerStub start(int port) throws IOException {
        return new PosServerStub(port);
    }

    public static void main(String[] args) throws Exception {
        serveForever(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = host(ex);
            String path = String.valueOf(ex.getRequestURI().getPath());
            String operation = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            if (!HOST.equalsIgnoreCase(host) || !OPERATIONS.contains(operation)
                    || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String status = refusal(operation, ex.getRequestBody().readAllBytes());
            send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spif>\n<status>"
                    + status + "</status>\n</spif>\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The code for one request: the posted XML decides which refusal applies. */
    private static String refusal(String operation, byte[] request) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
        } catch (Exception e) {
            return "E0105";
        }
        if (!"spif".equals(root.getTagName())) {
            return "E0105";
        }
        if (!operation.equals("login")) {
            return "E0104";
        }
        return text(root, "id").isEmpty() || text(root, "pw").isEmpty() ? "E0102" : "E0101";
    }

    private static String text(Element root, String name) {
        return root.getElementsByTagName(name).getLength() == 0 ? ""
                : root.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
