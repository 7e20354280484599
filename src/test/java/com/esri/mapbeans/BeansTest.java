/*
 * Unit tests for the map beans that run with no server. Each test builds a Map, a layer or a
 * request object directly, drives it through setters and navigation calls, and then checks the
 * envelope strings or the XML text it produces. Most tests use a 400 by 300 pixel map, so the
 * pixel-to-map arithmetic gives round numbers. The earthquake tests read a two-line
 * comma-separated file written into a temporary folder for each test. The printed helper captures
 * System.out for code that reports by printing, and MapServerTest reuses it.
 */
package com.esri.mapbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that need no server, and the rules the jobs rest on. */
public class BeansTest {
    /**
     * Gives each test a fresh folder, deleted afterwards, so quakes() can create the same file
     * name in every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File quakes() throws Exception {
        File file = folder.newFile("quakes.txt");
        // Fields are date, time, latitude, longitude, depth, magnitude and place; the loader puts
        // longitude into ptX and latitude into ptY, as the coords '142.5 38.25' in the earthquake
        // test show.
        Files.writeString(file.toPath(), "\"2026/01/02\",\"10:00:00\",38.25,142.5,10.0,4.2,\"Sendai\"\n"
            + "\"2026/01/03\",\"11:30:00\",35.5,139.75,5.0,5.6,\"Tokyo Bay\"\n");
        return file;
    }

    /**
     * Arguments run minx, maxx, miny, maxy, unlike Extract.setEnvelope, which takes minx, miny,
     * maxx, maxy.
     */
    static Map map(double minx, double maxx, double miny, double maxy) {
        Map map = new Map();
        map.setWidth(400);
        map.setHeight(300);
        map.setEnvelope(minx, maxx, miny, maxy);
        return map;
    }

    static void assertExtent(Map map, double minx, double maxx, double miny, double maxy) {
        // Map keeps its envelope as strings, so each value is parsed to a double: "-250" and
        // "-250.0" then compare equal.
        assertEquals(Arrays.asList(minx, maxx, miny, maxy), Arrays.asList(Double.parseDouble(map.envXMin),
            Double.parseDouble(map.envXMax), Double.parseDouble(map.envYMin), Double.parseDouble(map.envYMax)));
    }

    /**
     * Swaps System.out for an auto-flushing in-memory stream and restores the old stream in
     * finally, so a failing runnable cannot leave later output captured; output from other threads
     * of the JVM written meanwhile is captured too.
     */
    static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void extractMainPrintsAnExtractRequest() {
        // Extract.main with no arguments must print a request whose fixed layers are Lakes shown
        // and Rivers hidden.
        String printed = printed(() -> Extract.main(new String[0]));
        assertTrue(printed.startsWith("<GET_EXTRACT> \n"));
        assertTrue(printed.contains("<LAYERDEF name='Lakes' visible='true' /><LAYERDEF name='Rivers' visible='false' />"));
    }

    @Test
    public void navigationMovesTheExtent() {
        Map map = map(0, 1000, 0, 600);
        // centerAt takes pixels: x 100 of 400 is 250 map units, and y 75 from the top of 300 is
        // 600 - 150 = 450; centring there keeps the 1000 by 600 size, giving -250..750 by
        // 150..750.
        map.centerAt("100", "75");
        assertExtent(map, -250, 750, 150, 750);
        map.setEnvelope(0, 900, 0, 900);
        // doZoom(2) divides the side by 3: 900 / 3 = 300 around the centre 450, giving 300..600.
        map.doZoom(2);
        assertExtent(map, 300, 600, 300, 600);
        // Direction 3 moves east by one tenth of the 300-unit width, which is 30.
        map.doPan(3, 1);
        assertExtent(map, 330, 630, 300, 600);
        map.fullExtentXMin = "-180";
        map.fullExtentXMax = "180";
        map.fullExtentYMin = "-90";
        map.fullExtentYMax = "90";
        map.doZoomToFullExtent();
        assertExtent(map, -180, 180, -90, 90);
        // doZoomToExtent takes the same minx, maxx, miny, maxy order as setEnvelope.
        map.doZoomToExtent("1", "2", "3", "4");
        assertExtent(map, 1, 2, 3, 4);
    }

    @Test
    public void panMovesByTenthsInEightDirections() {
        // Row n - 1 holds direction n: 1 is north, then the directions go clockwise to 8,
        // northwest; 9 leaves the map in place.
        double[][] moves = {{0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}, {-1, 0}, {-1, 1}, {0, 0}};
        for (int dir = 1; dir <= 9; dir++) {
            Map map = map(0, 100, 0, 100);
            // With a count of -3, every direction is expected to move 30 units, three tenths of
            // the 100-unit side, and the minus sign does not reverse the move.
            map.doPan(dir, -3);
            double dx = 30 * moves[dir - 1][0], dy = 30 * moves[dir - 1][1];
            assertExtent(map, dx, 100 + dx, dy, 100 + dy);
        }
    }

    @Test
    public void zoomInOutAndZero() {
        Map map = map(0, 100, 0, 100);
        // Positive n zooms in by n + 1: 100 / 2 = 50 around the centre 50, so 25..75.
        map.doZoom(1);
        assertExtent(map, 25, 75, 25, 75);
        // Negative n zooms out by |n| + 1: 50 * 4 = 200 around 50, so -50..150; zero below leaves
        // the extent unchanged.
        map.doZoom(-3);
        assertExtent(map, -50, 150, -50, 150);
        map.doZoom(0);
        assertExtent(map, -50, 150, -50, 150);
    }

    @Test
    public void pixelsAndMapPointsConvert() {
        Map map = map(0, 1000, 0, 600);
        // y is counted down from the top: 100/400 * 1000 = 250 and 600 - 75/300 * 600 = 450;
        // fromMapPoint inverts the conversion and gives doubles back.
        map.toMapPoint("100", "75");
        assertEquals(Arrays.asList(250.0, 450.0), Arrays.asList(map.toMapPointX, map.toMapPointY));
        map.fromMapPoint("250", "450");
        assertEquals(Arrays.asList(100.0, 75.0), Arrays.asList(map.fromMapPointX, map.fromMapPointY));
    }

    @Test
    public void earthquakesArePlottedByMagnitudeAndMapped() throws Exception {
        // One map unit per pixel, so the image map coordinates show the conversion directly.
        Map map = map(0, 400, 0, 300);
        AcetateLayer acetate = map.getLayers().acetate();
        acetate.setVersion("1.1");
        Points points = acetate.getPoints();
        points.setpointsFromText(quakes().getPath());
        assertEquals(2, points.count());
        // Date, time and location are trimmed because the stored values carry surrounding spaces,
        // as the ' 10:00:00 ' in the image map shows; depth and magnitude come back as plain text.
        assertEquals(Arrays.asList("2026/01/02", "10:00:00", "10.0", "4.2", "Sendai"), Arrays.asList(points.ptDate.get(0).toString().trim(),
            points.ptTime.get(0).toString().trim(), points.ptDepth.get(0), points.ptMagnitude.get(0), points.ptLocation.get(0).toString().trim()));
        // Each quake becomes a circle whose width and colour follow its magnitude class: 4.2 gives
        // width 6 in 96,252,60, and 5.6 gives width 15 in 254,54,68.
        acetate.addQuakes("database", "quakes", "true");
        assertEquals("<LAYER type='acetate' name='quakes' visible='true'><OBJECT units='database'><POINT coord='142.5 38.25' >"
            + "<SIMPLEMARKERSYMBOL antialiasing='true' type='circle' color='96,252,60' width='6' outline='0,0,0' /></POINT></OBJECT>"
            + "<OBJECT units='database'><POINT coord='139.75 35.5' ><SIMPLEMARKERSYMBOL antialiasing='true' type='circle' "
            + "color='254,54,68' width='15' outline='0,0,0' /></POINT></OBJECT></LAYER>", acetate.AcetateList.get(0));
        // Each point becomes a pixel AREA: x 142.5 is kept, and y becomes 300 - 38.25 = 261.75,
        // then 300 - 35.5 = 264.5 for the second quake.
        map.constructIMAP();
        assertTrue(map.iMap.startsWith("<MAP NAME = 'IMAP'><AREA NAME = ' 10:00:00 ' coords = '142.5,261.75' "
            + "alt='Magnitude: 4.2 , Time:  10:00:00  , Location:  Sendai '>"));
        assertTrue(map.iMap.contains("coords = '139.75,264.5'"));
    }

    @Test
    public void quakeMagnitudeClassesAndCoordinatesByVersion() {
        AcetateLayer acetate = new AcetateLayer();
        // The pairs around each boundary show that widths step at 4.5, 5.0 and 5.5, while 4.45,
        // 4.95 and 5.45 stay in the class below.
        String[] magnitudes = {"4.4", "4.45", "4.5", "4.9", "4.95", "5.0", "5.4", "5.45", "5.5"};
        for (int i = 0; i < magnitudes.length; i++) {
            acetate.getPoints().ptX.add("1");
            acetate.getPoints().ptY.add("2");
            acetate.getPoints().ptMagnitude.add(magnitudes[i]);
        }
        // Version 1.0 joins point coordinates with a comma, and 1.1 joins them with a space.
        acetate.setVersion("1.0");
        acetate.addQuakes("database", "q", "true");
        String layer = acetate.AcetatePNTSAXL;
        assertTrue(layer.contains("<POINT coord='1,2' >"));
        String[] parts = layer.split("width='");
        java.util.List widths = new java.util.ArrayList();
        for (int i = 1; i < parts.length; i++) widths.add(parts[i].substring(0, parts[i].indexOf('\'')));
        assertEquals(Arrays.asList("6", "6", "9", "9", "9", "12", "12", "12", "15"), widths);
        acetate.setVersion("1.1");
        acetate.addQuakes("database", "q", "true");
        assertTrue(acetate.AcetatePNTSAXL.contains("<POINT coord='1 2' >"));
    }

    @Test
    public void northArrowCoordinatesByVersion() {
        NorthArrow arrow = new NorthArrow();
        // Under 1.1 an arrow with no position writes no coord; under 1.0 the unset coordinates
        // print as 4.9E-324, the text of Double.MIN_VALUE.
        arrow.setVersion("1.1");
        assertFalse(arrow.constructNA().contains("coord"));
        arrow.setVersion("1.0");
        assertTrue(arrow.constructNA().contains("coord='4.9E-324,4.9E-324' "));
        arrow.setX(20);
        arrow.setY(30);
        arrow.setArrowType("4");
        arrow.setShadow("1", "2", "3");
        arrow.setOutline("4", "5", "6");
        arrow.setAngle(45);
        arrow.setAntialiasing(true);
        // size stays 0 because setSize was never called.
        assertEquals("<OBJECT units='pixel'><NORTHARROW type='4' size='0' coord='20.0,30.0' shadow='1,2,3' angle='45.0' "
            + "antialiasing='true' outline='4,5,6' /></OBJECT>", arrow.constructNA());
        arrow.setVersion("1.1");
        assertTrue(arrow.constructNA().contains("coord='20.0 30.0' "));
    }

    @Test
    public void pointsAndPartsCollect() throws Exception {
        Points points = new Points();
        PointObject a = new PointObject();
        a.setX("1");
        a.setY("2");
        a.setID("a");
        PointObject b = new PointObject();
        b.setX("3");
        b.setY("4");
        PointObject c = new PointObject();
        c.setX("5");
        c.setY("6");
        points.add(a);
        points.add(b);
        // insert(0, c) gives c, a, b, and replace(2, a) then gives c, a, a; every parallel list in
        // Points moves in step.
        points.insert(0, c);
        points.replace(2, a);
        assertEquals(Arrays.asList("5", "1", "1"), points.ptX);
        // A point with no ID is stored as a single space.
        assertEquals(Arrays.asList(" ", "a", "a"), points.ptID);
        assertEquals("<POINT coord=' 1,2' >", a.setAcetateAXL());
        Parts parts = new Parts();
        // One Points of three points makes count() 3, and index 2 returns that same Points object.
        parts.add(points);
        assertEquals(3, parts.count());
        assertSame(points, parts.getPoints(2));
        LineObject line = new LineObject();
        line.setParts(parts);
        // A line lists every point of its parts in order, each written as x,y.
        assertEquals("<LINE coords=' 5,6,1,2,1,2' >", line.setAcetateAXL());
        parts.remove(0);
        assertEquals(2, parts.count());
        parts.clear();
        assertEquals(0, parts.count());
        points.clear();
        assertEquals(0, points.count());

        // The two quakes are followed by c and a; removing index 2 and then index 0 leaves the
        // second quake and a.
        points.setpointsFromText(quakes().getPath());
        points.add(c);
        points.add(a);
        points.remove(2);
        points.remove(0);
        assertEquals(Arrays.asList("139.75", "5.6"), Arrays.asList(points.ptX.get(0), points.ptMagnitude.get(0)));
        assertEquals(Arrays.asList(" ", "a"), points.ptID);
        points.replace(0, b);
        // removeAll empties every parallel list, location and ID included, not just the
        // coordinates.
        points.removeAll();
        assertEquals(0, points.count());
        assertEquals(0, points.ptLocation.size() + points.ptID.size());
    }

    @Test
    public void layerLayoutIsPickedByVersion() throws Exception {
        String info = "<MAPUNITS units=\"decimal_degrees\" />\n"
            + "<LAYERINFO type=\"featureclass\" visible=\"false\" name=\"States\" id=\"12\">\n<FCLASS type=\"polygon\">\n"
            + "<ENVELOPE minx=\"-124.7\" miny=\"24.9\" maxx=\"-66.9\" maxy=\"49.3\" />\n</FCLASS>\n</LAYERINFO>\n"
            + "<LAYERINFO type=\"featureclass\" visible=\"true\" name=\"Lakes\" id=\"3\">\n<FCLASS type=\"line\">\n"
            + "<ENVELOPE minx=\"1\" miny=\"2\" maxx=\"3\" maxy=\"4\" />\n</FCLASS>\n</LAYERINFO>\n</SERVICEINFO>";
        Map older = new Map();
        older.version = "1.0";
        // Both versions must read the same fields from this layout, in document order.
        older.createLayerInfo(info);
        Layers layers = older.getLayers();
        assertEquals(2, layers.getCount());
        assertEquals(Arrays.asList("false", "States", "12", "polygon", "-124.7", "24.9", "-66.9", "49.3"), Arrays.asList(layers.layerVisible.get(0),
            layers.layerName.get(0), layers.layerID.get(0), layers.layerFClass.get(0), layers.layerMinX.get(0), layers.layerMinY.get(0),
            layers.layerMaxX.get(0), layers.layerMaxY.get(0)));
        assertEquals(Arrays.asList("Lakes", "3", "line", "4"),
                     Arrays.asList(layers.layerName.get(1), layers.layerID.get(1), layers.layerFClass.get(1), layers.layerMaxY.get(1)));
        Map newer = new Map();
        newer.version = "1.1";
        newer.createLayerInfo(info);
        assertEquals(Arrays.asList("12", "3"), newer.getLayers().layerID);
        assertEquals(Arrays.asList("polygon", "line"), newer.getLayers().layerFClass);
    }

    @Test
    public void identifyReadsOnlyAnArcxmlResponse() throws Exception {
        Layers layers = new Layers();
        layers.fieldName.add("old");
        layers.fieldValue.add("old");
        // A response that is not ARCXML clears the earlier fields and adds none.
        layers.parseIdentResponse("<ERROR>\n<FIELD name=\"a\" value=\"b\" />\n</ERROR>");
        assertEquals(0, layers.fieldName.size() + layers.fieldValue.size());
        layers.mapEnvXMin = "0";
        layers.mapEnvXMax = "10";
        layers.mapEnvYMin = "0";
        layers.mapEnvYMax = "10";
        layers.mapToMapPointX = 4;
        layers.mapToMapPointY = 5;
        // The identify box reaches 0.09 map units either side of the point, so x = 4 gives
        // 3.91..4.09; at most 25 features are asked for.
        String request = layers.doIdentify("svc", "7");
        assertTrue(request.startsWith("<GET_FEATURES outputmode='newxml' compact='true' envelope='true' geometry='false' "
            + "featurelimit='25' beginrecord='0'><LAYER id='7' /><SPATIALQUERY><SPATIALFILTER relation='area_intersection'>"));
        assertEquals(Arrays.asList(3.91, 4.09), Arrays.asList(layers.envXMin, layers.envXMax));
    }

    @Test
    public void legendAndExtractDefaults() {
        Legend legend = new Legend();
        String defaults = "<LEGEND title='ArcIMS Legend' font='Arial' backgroundcolor='255,255,255' titlefontsize='2' layerfontsize='2' "
            + "width='150' height='200' /><DRAW map='false' /><OUTPUT path='C:/ArcIMS/Output' type='PNG' />";
        // With nothing set the legend writes fixed defaults, and drawMap(false) changes nothing,
        // so map drawing is already off.
        assertEquals(defaults, legend.constructAXL());
        legend.drawMap(false);
        assertEquals(defaults, legend.constructAXL());
        // The setter takes the server's LEGEND element, and the getter returns its url attribute.
        legend.setLegendURL("<LEGEND url=\"http://host/output/leg.png\" />");
        assertEquals("http://host/output/leg.png", legend.getLegendURL());

        Extract extract = new Extract();
        extract.setServerName("host:5300");
        assertTrue(extract.createExtractAXl().contains("<OUTPUT baseurl='http://host:5300/output' path='C:/ArcIMS/Output'  /> \n"
            + "<ENVELOPE minx='null' miny='null' maxx='null' maxy='null'  /> \n<LAYERLIST nodefault='true'> \n</LAYERLIST>"));
        extract.setUrl("http://other/out");
        extract.setOutputPath("/tmp/out");
        extract.addExtractLayers("A", true);
        extract.addExtractLayers("B", false);
        // Removing index 0 drops A, so B shifts down; its visibility reads back as the string
        // "false".
        extract.removeExtractLayer(0);
        assertTrue(extract.createExtractAXl().contains("<OUTPUT baseurl='http://other/out' path='/tmp/out'  /> \n"));
        assertEquals(Arrays.asList("B", "false"), Arrays.asList(extract.getExtractLayer(0), extract.getExtractLayerVis(0)));
        extract.clearExtractLayers();
        assertEquals(0, extract.layers.size());
    }

    @Test
    public void addressValuesAreEscaped() {
        AddressMatchInputs inputs = new AddressMatchInputs();
        inputs.setValue("\"Z\"", "ZONE");
        inputs.setValue("O'Brien & <Sons>", "STREET");
        // Tags come out as STREET, ZONE, CROSSSTREET whatever order they were set in, and
        // CROSSSTREET is empty; in values, &, ', <, > and " become entities.
        inputs.AddressMatch("2", 3, 60);
        assertEquals("<ARCXML version='1.1'> \n<REQUEST> \n<GET_GEOCODE maxcandidates='3' minscore='60' > \n<LAYER id='2' /> \n <ADDRESS> \n "
            + "<GCTAG id='STREET' value='O&apos;Brien &amp; &lt;Sons&gt;' /> \n<GCTAG id='ZONE' value='&quot;Z&quot;' /> \n"
            + "<GCTAG id='CROSSSTREET' value='' /> \n</ADDRESS> \n</GET_GEOCODE> \n</REQUEST> \n</ARCXML> \n", inputs.RequestAXL);
    }
}
