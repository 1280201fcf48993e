// Stand-in for the courier company's SOAP web service, which can't be had here. A small HTTP
// server on 127.0.0.1 that answers every web method the app calls, computing each answer from the
// records of stubs/service/courier-data.txt and from what the app saved since it started. The tests
// and the start run it; nothing is canned.
package courierservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers SOAP POSTs on a loopback HTTP server: handle takes the first element inside Body as the
 * web method and its child elements as named parameters (xsi:nil ones as null), and rejects a
 * request whose SOAPAction, quotes stripped, is not NS plus that name. call runs the public
 * one-Map method of that name from the first method group that has it, holding the lock on the
 * shared CourierData, so requests on the cached thread pool reach the data one at a time. The
 * result map becomes the Result's child elements; any exception becomes a status 500 soap:Fault.
 */
public class CourierService {
    public static final String NS = "http://courier-service.example/";
    /** The system property that CallSoap reads its service URL from. */
    public static final String URL_PROPERTY = "courier.service.url";
    public static final Path DATA_FILE = Paths.get("stubs", "service", "courier-data.txt");

    public final CourierData data;
    private final Object[] methods;
    private final HttpServer server;

    private CourierService(CourierData data) throws IOException {
        this.data = data;
        this.methods = new Object[]{new AccountMethods(data), new ListMethods(data), new TrackingMethods(data),
                new OperationMethods(data), new BookingRegisterMethods(data), new AccountRegisterMethods(data)};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Loads the data file, starts the service and points the app's CallSoap at it. */
    public static CourierService start() throws IOException {
        CourierService service = new CourierService(CourierData.load(DATA_FILE));
        service.server.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + service.server.getAddress().getPort() + "/macSWebService.asmx");
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element request = firstChild(firstChild(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement(), "Body"), null);
            String method = request.getLocalName() != null ? request.getLocalName() : request.getTagName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (!"POST".equals(exchange.getRequestMethod()) || action == null || !action.replace("\"", "").equals(NS + method)) {
                throw new IllegalArgumentException("SOAPAction does not match " + method);
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                            || "true".equals(e.getAttribute("i:nil"));
                    params.put(localName(e), nil ? null : e.getTextContent());
                }
            }
            body = envelope("<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
                    + fields(call(method, params)) + "</" + method + "Result></" + method + "Response>");
        } catch (Exception e) {
            status = 500;
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(cause))
                    + "</faultstring></soap:Fault>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the web method of that name: a public method taking the parameters by name. */
    @SuppressWarnings("unchecked")
    private Map<String, String> call(String method, Map<String, String> params) throws Exception {
        for (Object group : methods) {
            for (Method m : group.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Map.class) {
                    synchronized (data) {
                        return (Map<String, String>) m.invoke(group, params);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No web method " + method);
    }

    private static String fields(Map<String, String> result) {
        StringBuilder xml = new StringBuilder();
        result.forEach((k, v) -> xml.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
        return xml.toString();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || localName((Element) n).equals(name))) return (Element) n;
        }
        throw new IllegalArgumentException("No " + (name == null ? "request" : name) + " element");
    }

    private static String localName(Element e) {
        String tag = e.getTagName();
        return tag.substring(tag.indexOf(':') + 1);
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
