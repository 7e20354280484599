/*
 * Integration tests that start the stub map server inside this JVM on a free port, with services
 * read from stubs/services and output written to a temporary folder shared by the class. They then
 * drive the beans against it over HTTP. connect() sets the server address before initMap, which
 * fetches the service info that fills the extents and the layer lists. Most tests then call
 * refresh, which sends the next request. The tests check the XML the beans send (AXLRequest), the
 * reply they get (AXLResponse), and that the URLs in the reply can be fetched.
 */
package com.esri.mapbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import axlserver.AxlServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that talk to the map server, run against the stand-in with stubs/services/jspworld.xml. */
public class MapServerTest {
    /**
     * A single folder for the whole class, kept until all tests end, receives every image and zip
     * the server writes.
     */
    @ClassRule
    public static TemporaryFolder output = new TemporaryFolder();
    static HttpServer server;
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; it is read back so that connect() and the
        // extract test know where to send requests.
        server = AxlServer.start(0, new File("stubs/services"), output.getRoot());
        port = server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // Stops at once, with no grace period for exchanges still running.
        server.stop(0);
    }

    /**
     * setParams must come before initMap, which talks to the server; the size set afterwards holds
     * for later refreshes.
     */
    static Map connect() {
        Map map = new Map();
        map.setParams("localhost", port);
        map.initMap("jspworld");
        map.setWidth(400);
        map.setHeight(300);
        return map;
    }

    static void assertServed(String url) throws Exception {
        // A status of 200 means the server's /output/ handler found the file.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    static void assertAccepted(Map map) {
        // The server replies with an IMAGE element only when it parsed and answered a GET_IMAGE
        // request; errors come back as an ERROR element, whose text becomes the failure message.
        assertTrue(map.AXLResponse, map.AXLResponse.contains("<IMAGE>"));
    }

    @Test
    public void renderersMainOpensJspworldOnArcimsExample() throws Exception {
        // arcims.example points at this machine through the hosts file that the build hands the tests.
        HttpServer fixed = AxlServer.start(5300, new File("stubs/services"), output.getRoot());
        // Renderers.main prints nothing itself: the captured line is the server's own log, printed
        // in this JVM before it answers, so it shows Renderers.main sent one GET_SERVICE_INFO
        // request for jspworld to port 5300.
        try {
            assertEquals("jspworld GET_SERVICE_INFO", BeansTest.printed(() -> Renderers.main(new String[0])).trim());
        } finally {
            fixed.stop(0);
        }
    }

    @Test
    public void initMapReadsTheServiceAndItsLayers() {
        Map map = connect();
        // The service's initial extent fills the full extent, the current extent and the overview
        // extent; the server writes its numbers through Double, hence "-180.0" rather than "-180".
        assertEquals("1.1", map.version);
        assertEquals(Arrays.asList("-180.0", "-90.0", "180.0", "90.0"),
                     Arrays.asList(map.fullExtentXMin, map.fullExtentYMin, map.fullExtentXMax, map.fullExtentYMax));
        assertEquals(Arrays.asList("-180.0", "-90.0", "180.0", "90.0"), Arrays.asList(map.envXMin, map.envYMin, map.envXMax, map.envYMax));
        assertEquals(Arrays.asList("-180.0", "-90.0", "180.0", "90.0"),
                     Arrays.asList(map.getOV().minx, map.getOV().miny, map.getOV().maxx, map.getOV().maxy));
        Layers layers = map.getLayers();
        // Layers keep the service's order, with one entry per layer in each parallel list; the
        // image layer Relief has the class "image".
        assertEquals(4, layers.getCount());
        assertEquals(Arrays.asList("featureclass", "featureclass", "featureclass", "image"), layers.layerType);
        assertEquals(Arrays.asList("true", "true", "true", "true"), layers.layerVisible);
        assertEquals(Arrays.asList("Countries", "Cities", "Roads", "Relief"), layers.layerName);
        assertEquals(Arrays.asList("0", "1", "2", "3"), layers.layerID);
        assertEquals(Arrays.asList("polygon", "point", "line", "image"), layers.layerFClass);
        assertEquals(Arrays.asList("-99.13", "-33.87", "151.21", "55.76"),
                     Arrays.asList(layers.layerMinX.get(1), layers.layerMinY.get(1), layers.layerMaxX.get(1), layers.layerMaxY.get(1)));
        // Renderers come in reverse document order: Cities is the third from the end.
        assertEquals(4, layers.renderer().renderers.size());
        assertEquals("\n<SIMPLERENDERER>\n<SIMPLEMARKERSYMBOL color=\"255,0,0\" width=\"6\" />\n</SIMPLERENDERER>\n",
                     layers.renderer().renderers.get(2));
        // The version also reaches the acetate layer and its north arrow, which use it to choose
        // coordinate separators.
        assertEquals("1.1", layers.acetate().version);
        assertEquals("1.1", layers.acetate().getNorthArrow().version);
    }

    @Test
    public void refreshDrawsTheMapAndTakesTheServersExtent() throws Exception {
        Map map = connect();
        map.setBackground("10", "20", "30");
        // doZoomToExtent takes minx, maxx, miny, maxy, so the request reads minx 0, miny 46, maxx
        // 5, maxy 51.25.
        map.doZoomToExtent("0", "5", "46", "51.25");
        map.refresh("jspworld", false, false, null);
        String request = map.AXLRequest;
        // The image request holds the background, a default legend of 200 by 600, the envelope,
        // and the image size stored as doubles, followed by the layers in service order.
        assertTrue(request.startsWith("<ARCXML version='1.1'><REQUEST><GET_IMAGE><PROPERTIES><BACKGROUND color='10,20,30' />"
            + "<LEGEND width='200' height='600' background='255,255,255'  />"
            + "<ENVELOPE minx='0' miny='46' maxx='5' maxy='51.25' /><IMAGESIZE width='400.0' height='300.0' />"
            + "<LAYERLIST><LAYERDEF name='Countries' visible='true' id='0' />"));
        assertServed(map.mapURL);
        assertServed(map.setLegend().getLegendURL());
        // After refresh the extent is the one the server returned, formatted as "0.0" and so on;
        // the overview's l-prefixed box follows it.
        assertEquals(Arrays.asList("0.0", "46.0", "5.0", "51.25"), Arrays.asList(map.envXMin, map.envYMin, map.envXMax, map.envYMax));
        assertEquals(Arrays.asList("0.0", "46.0", "5.0", "51.25"),
                     Arrays.asList(map.getOV().lminx, map.getOV().lminy, map.getOV().lmaxx, map.getOV().lmaxy));
    }

    @Test
    public void identifyGivesTheFieldsOfTheCityAtAPixel() throws Exception {
        Map map = connect();
        // A range of 0..4 by 47..50 on 400 by 300 pixels is 0.01 units per pixel on both axes, so
        // Paris at 2.35, 48.86 lies near pixel 235, 114.
        map.doZoomToExtent("0", "4", "47", "50");
        map.fromMapPoint("2.35", "48.86");
        // The (int) casts drop fractions, so the round trip can land up to a pixel off; the
        // 0.09-unit identify box around the point still takes in the city.
        map.toMapPoint(String.valueOf((int) map.fromMapPointX), String.valueOf((int) map.fromMapPointY));
        // With true as the second argument, refresh sends the given identify request for layer 1,
        // and its reply lands in AXLResponse for parseIdentResponse.
        map.refresh("jspworld", true, false, map.getLayers().doIdentify("jspworld", "1"));
        map.getLayers().parseIdentResponse(map.AXLResponse);
        assertEquals(Arrays.asList("NAME", "POPULATION"), map.getLayers().fieldName);
        assertEquals(Arrays.asList("Paris", "2148000"), map.getLayers().fieldValue);
    }

    @Test
    public void geocodeFindsAnAddressAndDrawsItsPoint() {
        Map map = connect();
        AddressMatchInputs inputs = map.getLayers().AMI;
        inputs.AddressMatch("2", 5, 50);
        // With no address values set, AddressMatch builds no request and leaves RequestAXL empty.
        assertEquals("", inputs.RequestAXL);
        inputs.setValue("12 Harbour Road", "STREET");
        inputs.setValue("Dover", "ZONE");
        inputs.AddressMatch("2", 5, 25);
        // With true as the third argument, refresh sends the geocode request held in inputs, and
        // its results reach getAMR().
        map.refresh("jspworld", false, true, null);
        AddressMatchResults results = inputs.getAMR();
        results.parseResults();
        // Three candidates reach the minimum score of 25; the values read are those of the best
        // one, which scores 100.
        assertEquals(Arrays.asList("3", "100", "1.3134", "51.1279"),
                     Arrays.asList(results.getCount(), results.getValue(), results.getPointX(), results.getPointY()));
        // The geocode extent widens the point by 0.009 each way: 1.3134 - 0.009 = 1.3044 and
        // 51.1279 + 0.009 = 51.1369.
        map.createGeocodeExtent(results.getPointX(), results.getPointY());
        assertEquals(1.3044, Double.parseDouble(map.gXMin), 1e-9);
        assertEquals(51.1369, Double.parseDouble(map.gYMax), 1e-9);
        // Version 1.1 writes the point with a space, and the apostrophe in the label is escaped in
        // the request.
        map.getLayers().acetate().addGeocodePnt(results.getPointX(), results.getPointY(), null, true, "Harbour's end");
        map.refresh("jspworld", false, false, null);
        assertTrue(map.AXLRequest.contains("<LAYER type='acetate' name='acetate' visible='true'  > \n<OBJECT units='database'> \n"
            + "<POINT coord='1.3134 51.1279'> \n"));
        assertTrue(map.AXLRequest.contains("label='Harbour&apos;s end' > \n<TEXTMARKERSYMBOL"));
        assertAccepted(map);
        // clearValues drops STREET and ZONE; with only "Nowhere" and a minimum score of 100,
        // nothing matches.
        inputs.clearValues();
        inputs.setValue("Nowhere", "STREET");
        inputs.AddressMatch("2", 5, 100);
        map.refresh("jspworld", false, true, null);
        // Parsing again into the same results object sets the count to "0" and the value and point
        // to null, rather than keeping the first answer.
        results.parseResults();
        assertEquals(Arrays.asList("0", null, null, null),
                     Arrays.asList(results.getCount(), results.getValue(), results.getPointX(), results.getPointY()));
    }

    @Test
    public void acetateLayersGoWithTheNextImage() {
        Map map = connect();
        AcetateLayer acetate = map.getLayers().acetate();
        PointObject point = new PointObject();
        point.setX("10");
        point.setY("20");
        // A PointObject writes ' 10,20' with a leading space, while addPoints below writes '10,20'
        // from the Points lists; a layer added without a symbol gets the marker colour 244,44,58.
        acetate.add(point.setAcetateAXL(), "database", "pt", "true");
        Points points = new Points();
        points.add(point);
        Parts parts = new Parts();
        parts.add(points);
        LineObject line = new LineObject();
        line.setParts(parts);
        acetate.add(line.setAcetateAXL(), "database", "ln", "true");
        // add also takes raw geometry text, and the visible flag "false" reaches the layer tag.
        acetate.add("<POLYGON coords='0 0;10 0;10 10;0 0' >", "database", "poly", "false");
        NorthArrow arrow = acetate.getNorthArrow();
        arrow.setX(20);
        arrow.setY(30);
        arrow.setSize(15);
        // Under 1.1 the arrow writes its coordinates with a space and leaves out the type, shadow
        // and outline that were never set.
        acetate.addObject(arrow.constructNA(), "arrow", true);
        acetate.getPoints().add(point);
        acetate.addPoints("database", "pts", "true");
        // A null outline comes out as 0,0,0; null text symbol settings fall back to regular Arial
        // in 5,5,5 with a 253,247,247 glow.
        acetate.setMarkerSymbol("0,0,255", "square", 8, null, true);
        acetate.setTextMarkerSymbol(null, "14", null, null, false, null);
        acetate.addGeocodePnt("5", "6", "geo", false, "here");
        map.refresh("jspworld", false, false, null);
        String request = map.AXLRequest;
        assertTrue(request.contains("<LAYER type='acetate' name='pt' visible='true'><OBJECT units='database'><POINT coord=' 10,20' >"
            + "<SIMPLEMARKERSYMBOL transparency='1.0' color='244,44,58'"));
        assertTrue(request.contains("<LINE coords=' 10,20' ><SIMPLELINESYMBOL"));
        assertTrue(request.contains("name='poly' visible='false'><OBJECT units='database'><POLYGON coords='0 0;10 0;10 10;0 0' >"
            + "<SIMPLEPOLYGONSYMBOL"));
        assertTrue(request.contains("<LAYER type='acetate' name='arrow' visible='true' ><OBJECT units='pixel'><NORTHARROW size='15' "
            + "coord='20.0 30.0' angle='0.0' antialiasing='false' /></OBJECT></LAYER>"));
        assertTrue(request.contains("name='pts' visible='true'><OBJECT units='database'><POINT coord='10,20' >"));
        assertTrue(request.contains("<SIMPLEMARKERSYMBOL color='0,0,255' type='square' width='8' outline='0,0,0' antialiasing='true'  />"));
        assertTrue(request.contains("<TEXTMARKERSYMBOL fontstyle='regular' fontsize='14' font='Arial' fontcolor='5,5,5' "
            + "glowing='253,247,247' antialiasing='false'  /> \n</TEXT>"));
        // The six entries are pt, ln, poly, arrow, pts and the geocode point, and refresh sends
        // all of them with the image request.
        assertEquals(6, acetate.AcetateList.size());
        assertAccepted(map);
        // removePoints drops the layer that addPoints added, so the next request no longer carries
        // it and five entries remain.
        acetate.removePoints();
        map.refresh("jspworld", false, false, null);
        assertFalse(map.AXLRequest.contains("name='pts'"));
        assertEquals(5, acetate.AcetateList.size());
    }

    @Test
    public void overviewRequestGivesAnImage() throws Exception {
        Map map = connect();
        Overviewmap ov = map.getOV();
        ov.setovWidth("150");
        ov.setovHeight("75");
        ov.setLineColor("255", "0", "0");
        ov.setBackground("200", "200", "255");
        // The overview request goes out through sendAXLRequest, and sendOVResponse must follow it
        // to read the reply into ovURL.
        map.sendAXLRequest("jspworld", ov.constructOV());
        map.sendOVResponse();
        // The overview covers the full extent from initMap, drawn on its own background.
        assertTrue(ov.ovAXL.contains("<BACKGROUND color='200,200,255' /><ENVELOPE minx='-180.0' miny='-90.0' maxx='180.0' maxy='90.0' />"));
        // The server names the main image of each GET_IMAGE reply with a .jpg suffix.
        assertTrue(ov.ovURL.endsWith(".jpg"));
        assertServed(ov.ovURL);
    }

    @Test
    public void extractGivesAZipOfTheVisibleLayers() throws Exception {
        Map map = connect();
        Extract extract = map.getExtract();
        // The base URL is built from this server name, so the zip link points at the test server.
        extract.setServerName("localhost:" + port);
        // Unlike Map.setEnvelope, Extract takes minx, miny, maxx, maxy.
        extract.setEnvelope("0", "46", "5", "51");
        extract.addExtractLayers("Cities", true);
        extract.addExtractLayers("Roads", false);
        // The reply's envelope fills the extract's getters, and its output URL fills getURL().
        map.sendExtractAXL("jspworld", extract.createExtractAXl());
        assertEquals(Arrays.asList("0.0", "46.0", "5.0", "51.0"),
                     Arrays.asList(extract.getExtMinX(), extract.getExtMinY(), extract.getExtMaxX(), extract.getExtMaxY()));
        assertTrue(extract.getURL().startsWith("http://localhost:" + port + "/output/"));
        List names = new ArrayList();
        try (ZipInputStream zip = new ZipInputStream(new URL(extract.getURL()).openStream())) {
            for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) names.add(e.getName());
        }
        // Only visible layers go into the zip, so the hidden Roads layer is left out.
        assertEquals(Arrays.asList("Cities"), names);
        // An unknown service draws an ERROR reply; the URL and the extent then all become null
        // rather than keeping the previous answer.
        map.sendExtractAXL("nosuch", extract.createExtractAXl());
        assertEquals(Arrays.asList(null, null, null, null, null), Arrays.asList(extract.getURL(), extract.getExtMinX(),
                     extract.getExtMinY(), extract.getExtMaxX(), extract.getExtMaxY()));
    }

    @Test
    public void legendSettingsGoIntoTheImageRequest() throws Exception {
        Map map = connect();
        // setLegend returns the map's legend, whose settings the next refresh writes into the
        // image request.
        Legend legend = map.setLegend();
        legend.setTitle("Key");
        legend.setLegendFont("Verdana");
        legend.setWidth("120");
        legend.setHeight("300");
        legend.setBackground("250", "250", "250");
        legend.setCellSpacing("2");
        legend.setTitleFontSize("12");
        legend.setLayerFontSize("10");
        legend.setValueFontSize("8");
        map.refresh("jspworld", false, false, null);
        // The image request carries only the attributes that were set, including cellspacing and
        // the value font size, and the legend URL it yields is served.
        assertTrue(map.AXLRequest.contains("<LEGEND title='Key' font='Verdana' width='120' height='300' background='250,250,250' "
            + "cellspacing='2' titlefontsize='12' layerfontsize='10' valuefontsize='8'  />"));
        assertAccepted(map);
        assertServed(legend.getLegendURL());
        legend.drawMap(true);
        // constructAXL writes a different form: backgroundcolor instead of background, no
        // cellspacing or value font size, and the DRAW flag now true.
        assertEquals("<LEGEND title='Key' font='Verdana' backgroundcolor='250,250,250' titlefontsize='12' layerfontsize='10' "
            + "width='120' height='300' /><DRAW map='true' /><OUTPUT path='C:/ArcIMS/Output' type='PNG' />", legend.constructAXL());
    }

    @Test
    public void layersAreShownHiddenAndMovedToTheTop() {
        Layers layers = connect().getLayers();
        // Index 2 is Roads.
        layers.visible(2, "false");
        // Countries moves to the end of the layer list, and its entries in every parallel list
        // move with it, as index 3 now shows.
        layers.moveToTop(0);
        assertEquals(4, layers.getCount());
        assertEquals("<LAYERLIST><LAYERDEF name='Cities' visible='true' id='1' /><LAYERDEF name='Roads' visible='false' id='2' />"
            + "<LAYERDEF name='Relief' visible='true' id='3' /><LAYERDEF name='Countries' visible='true' id='0' /></LAYERLIST>",
            layers.createLayerAXL());
        assertEquals(Arrays.asList("featureclass", "polygon", "-180.0", "83.6"),
                     Arrays.asList(layers.layerType.get(3), layers.layerFClass.get(3), layers.layerMinX.get(3), layers.layerMaxY.get(3)));
    }

    @Test
    public void addedShapesGoWithTheNextImage() {
        Map map = connect();
        Layers layers = map.getLayers();
        layers.createWorkspace("polygon", "lakes", "/data/shapes", "ws1");
        layers.createWorkspace("line", "rivers", "/data/shapes", "ws2");
        // addShape adds one featureclass layer, with id 5, for the last workspace created (rivers
        // in ws2); both workspaces still go into WORKSPACES, after PROPERTIES.
        layers.addShape("true");
        map.refresh("jspworld", false, false, null);
        String rivers = "<LAYER type='featureclass' name='rivers' visible='true' id='5'><DATASET name='rivers' type='line' workspace='ws2' />"
            + "<SIMPLERENDERER><SIMPLELINESYMBOL transparency='1.0' type='solid' width='6' captype='round' jointype='round' "
            + "color='244,44,58' /></SIMPLERENDERER></LAYER>";
        // The new layer follows the workspaces, just before GET_IMAGE closes, and has a default
        // line renderer in 244,44,58.
        assertTrue(map.AXLRequest.contains("</PROPERTIES><WORKSPACES><SHAPEWORKSPACE name='ws1' directory='/data/shapes' />"
            + "<SHAPEWORKSPACE name='ws2' directory='/data/shapes' /></WORKSPACES>" + rivers + "</GET_IMAGE>"));
        // These calls grow the renderer list from 4 to 6.
        assertEquals(6, layers.renderer().renderers.size());
        assertAccepted(map);
    }

    @Test
    public void versionOnePointZeroPicksTheOlderRequest() {
        Map map = connect();
        // Setting the version after initMap makes refresh write the older header, version 1.0.1,
        // which the server still answers.
        map.version = "1.0";
        map.refresh("jspworld", false, false, null);
        assertTrue(map.AXLRequest.startsWith("<ARCXML version='1.0.1'><REQUEST><GET_IMAGE>"));
        assertAccepted(map);
    }
}
