/*
 * A plain stand-in for the map application server, which can't be had. It answers the AXL
 * requests that the AppServerLink stub POSTs, from the service files in a folder, and serves
 * the files it writes under /output/. It is not a renderer: the images it writes are blank.
 * Start: java -cp 'target/classes:target/lib/*' axlserver.AxlServer [port] [services] [output]
 */
package axlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AxlServer {
    private final File services;
    private final File output;

    AxlServer(File services, File output) {
        this.services = services;
        this.output = output;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5300;
        File services = new File(args.length > 1 ? args[1] : "stubs/services");
        File output = new File(args.length > 2 ? args[2] : "target/axl-output");
        start(port, services, output);
        System.out.println("map server on port " + port + ", services in " + services + ", output in " + output);
    }

    /** Starts a server on the port (0 for a free one) and returns it. */
    public static HttpServer start(int port, File services, File output) throws IOException {
        output.mkdirs();
        AxlServer axl = new AxlServer(services, output);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", axl::answer);
        server.createContext("/output/", axl::serve);
        server.start();
        return server;
    }

    void serve(HttpExchange ex) throws IOException {
        File file = new File(output, new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), ex.getResponseBody());
        }
        ex.close();
    }

    void answer(HttpExchange ex) throws IOException {
        String service = null;
        String kind = "request";
        String reply;
        try {
            String query = ex.getRequestURI().getQuery();
            for (String param : (query == null ? "" : query).split("&")) {
                if (param.startsWith("ServiceName=")) service = param.substring(12);
            }
            File file = new File(services, service + ".xml");
            if (service == null || !file.isFile()) throw new IllegalArgumentException("unknown service " + service);
            DocumentBuilder db = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder();
            Element map = db.parse(file).getDocumentElement();
            Element arcxml = db.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            Element request = first(first(arcxml, "REQUEST"), null);
            kind = request.getTagName();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/output/";
            // Only these five request kinds are answered, and any other kind comes back as an
            // ERROR reply, whereas the real map server answers further request kinds.
            if (kind.equals("GET_SERVICE_INFO")) reply = serviceInfo(map);
            else if (kind.equals("GET_IMAGE")) reply = image(request, base);
            else if (kind.equals("GET_FEATURES")) reply = features(map, request);
            else if (kind.equals("GET_GEOCODE")) reply = geocode(map, request);
            else if (kind.equals("GET_EXTRACT")) reply = extract(request);
            else throw new IllegalArgumentException("unknown request " + kind);
        } catch (Exception e) {
            reply = "<ERROR>" + escape(e.toString()) + "</ERROR>\n";
        }
        System.out.println(service + " " + kind);
        byte[] body = ("<ARCXML version=\"1.1\">\n<RESPONSE>\n" + reply + "</RESPONSE>\n</ARCXML>\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    String serviceInfo(Element map) {
        StringBuilder sb = new StringBuilder("<SERVICEINFO>\n<PROPERTIES>\n");
        String extent = envelope(first(map, "ENVELOPE"));
        sb.append(extent, 0, extent.length() - 4).append(" name=\"Initial_Extent\" />\n");
        sb.append(element(first(map, "MAPUNITS"))).append("</PROPERTIES>\n");
        for (Element layer : children(map, "LAYER")) {
            sb.append("<LAYERINFO type=\"" + layer.getAttribute("type") + "\" visible=\"" + layer.getAttribute("visible")
                      + "\" name=\"" + escape(layer.getAttribute("name")) + "\" id=\"" + layer.getAttribute("id") + "\">\n");
            if (layer.getAttribute("type").equals("image")) {
                sb.append(envelope(first(layer, "ENVELOPE")));
            } else {
                sb.append("<FCLASS type=\"" + layer.getAttribute("fclass") + "\">\n").append(envelope(first(layer, "ENVELOPE")));
                for (Element field : children(layer, "FIELD")) sb.append(element(field));
                sb.append("</FCLASS>\n");
                for (Element rend : children(layer, null)) {
                    if (rend.getTagName().endsWith("RENDERER")) sb.append(element(rend));
                }
            }
            sb.append("</LAYERINFO>\n");
        }
        return sb.append("</SERVICEINFO>\n").toString();
    }

    String image(Element request, String base) throws IOException {
        Element props = first(request, "PROPERTIES");
        Element size = first(props, "IMAGESIZE");
        Element background = first(props, "BACKGROUND");
        Element legend = first(props, "LEGEND");
        String sb = "<IMAGE>\n" + envelope(first(props, "ENVELOPE"))
            + "<OUTPUT url=\"" + base + blank(size, background == null ? null : background.getAttribute("color"), "jpg") + "\" />\n";
        if (legend != null) sb += "<LEGEND url=\"" + base + blank(legend, legend.getAttribute("background"), "png") + "\" />\n";
        return sb + "</IMAGE>\n";
    }

    String features(Element map, Element request) {
        Element env = first(first(first(request, "SPATIALQUERY"), "SPATIALFILTER"), "ENVELOPE");
        String limit = request.getAttribute("featurelimit");
        int max = limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit);
        Element layer = layer(map, request);
        StringBuilder sb = new StringBuilder("<FEATURES>\n");
        int count = 0;
        for (Element feature : children(layer, "FEATURE")) {
            double x = Double.parseDouble(feature.getAttribute("x"));
            double y = Double.parseDouble(feature.getAttribute("y"));
            if (x < number(env, "minx") || x > number(env, "maxx") || y < number(env, "miny") || y > number(env, "maxy")) continue;
            if (++count > max) continue;
            sb.append("<FEATURE>\n<ENVELOPE minx=\"" + x + "\" miny=\"" + y + "\" maxx=\"" + x + "\" maxy=\"" + y + "\" />\n<FIELDS>\n");
            for (Element field : children(layer, "FIELD")) {
                String name = field.getAttribute("name");
                sb.append("<FIELD name=\"" + escape(name) + "\" value=\"" + escape(feature.getAttribute(name)) + "\" />\n");
            }
            sb.append("</FIELDS>\n</FEATURE>\n");
        }
        return sb + "<FEATURECOUNT count=\"" + Math.min(count, max) + "\" hasmore=\"" + (count > max) + "\" />\n</FEATURES>\n";
    }

    String geocode(Element map, Element request) {
        List<String> words = new ArrayList<>();
        for (Element tag : children(first(request, "ADDRESS"), "GCTAG")) {
            String id = tag.getAttribute("id");
            if (id.equals("STREET") || id.equals("ZONE")) words.addAll(words(tag.getAttribute("value")));
        }
        List<Element> found = new ArrayList<>();
        List<Long> scores = new ArrayList<>();
        for (Element address : children(layer(map, request), "ADDRESS")) {
            List<String> held = words(address.getAttribute("street") + " " + address.getAttribute("zone"));
            long score = Math.round(100.0 * words.stream().filter(held::contains).count() / words.size());
            if (score < number(request, "minscore")) continue;
            int at = 0;
            while (at < scores.size() && scores.get(at) >= score) at++;
            found.add(at, address);
            scores.add(at, score);
        }
        int count = (int) Math.min(found.size(), number(request, "maxcandidates"));
        StringBuilder sb = new StringBuilder("<GEOCODE>\n");
        for (int i = 0; i < count; i++) {
            Element a = found.get(i);
            sb.append("<FEATURE>\n<FIELD name=\"ADDRESSFOUND\">\n<FIELDVALUE valuestring=\""
                      + escape(a.getAttribute("street") + ", " + a.getAttribute("zone")) + "\" />\n</FIELD>\n")
              .append("<FIELD name=\"SCORE\">\n<FIELDVALUE valuestring=\"" + scores.get(i) + "\" />\n</FIELD>\n")
              .append("<FIELD name=\"SHAPE\">\n<FIELDVALUE>\n<POINT x=\"" + number(a, "x") + "\" y=\"" + number(a, "y")
                      + "\" />\n</FIELDVALUE>\n</FIELD>\n</FEATURE>\n");
        }
        return sb + "<FEATURECOUNT count=\"" + count + "\" />\n</GEOCODE>\n";
    }

    String extract(Element request) throws IOException {
        Element props = first(request, "PROPERTIES");
        String env = envelope(first(props, "ENVELOPE"));
        // The zip holds one empty entry for each visible LAYERDEF, named after the layer, whereas
        // a real extract fills the archive with the layers' data.
        File zip = File.createTempFile("extract", ".zip", output);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Element def : children(first(props, "LAYERLIST"), "LAYERDEF")) {
                if (def.getAttribute("visible").equals("true")) out.putNextEntry(new ZipEntry(def.getAttribute("name")));
            }
        }
        return "<EXTRACT>\n" + env + "<OUTPUT url=\"" + first(props, "OUTPUT").getAttribute("baseurl") + "/" + zip.getName()
            + "\" />\n</EXTRACT>\n";
    }

    /** Writes a blank image of the element's width and height in the colour "r,g,b" (white when null). */
    String blank(Element size, String rgb, String type) throws IOException {
        int[] c = Arrays.stream((rgb == null || rgb.isEmpty() ? "255,255,255" : rgb).split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
        BufferedImage img = new BufferedImage((int) number(size, "width"), (int) number(size, "height"), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(c[0], c[1], c[2]));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        File file = File.createTempFile("map", "." + type, output);
        ImageIO.write(img, type, file);
        return file.getName();
    }

    static Element layer(Element map, Element request) {
        String id = first(request, "LAYER").getAttribute("id");
        for (Element layer : children(map, "LAYER")) {
            if (layer.getAttribute("id").equals(id)) return layer;
        }
        throw new IllegalArgumentException("unknown layer " + id);
    }

    static List<String> words(String text) {
        return Arrays.asList(text.trim().toLowerCase().split("\\s+"));
    }

    static double number(Element e, String name) {
        return Double.parseDouble(e.getAttribute(name));
    }

    static String envelope(Element e) {
        return "<ENVELOPE minx=\"" + number(e, "minx") + "\" miny=\"" + number(e, "miny") + "\" maxx=\"" + number(e, "maxx")
            + "\" maxy=\"" + number(e, "maxy") + "\" />\n";
    }

    /** Writes an element of the service file and its child elements, one a line. */
    static String element(Element e) {
        StringBuilder sb = new StringBuilder("<" + e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            sb.append(" " + attrs.item(i).getNodeName() + "=\"" + escape(attrs.item(i).getNodeValue()) + "\"");
        }
        List<Element> kids = children(e, null);
        if (kids.isEmpty()) return sb + " />\n";
        sb.append(">\n");
        for (Element kid : kids) sb.append(element(kid));
        return sb + "</" + e.getTagName() + ">\n";
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || n.getNodeName().equals(tag))) list.add((Element) n);
        }
        return list;
    }

    static Element first(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
