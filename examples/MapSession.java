import com.esri.mapbeans.AddressMatchResults;
import com.esri.mapbeans.Map;

/**
 * A short session with the map beans, run against the stand-in map server:
 * java -cp 'target/classes:target/lib/*' examples/MapSession.java [host] [port]
 */
public class MapSession {
    public static void main(String[] args) throws Exception {
        String service = "jspworld";
        Map map = new Map();
        map.setParams(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 5300);
        map.initMap(service);
        map.setWidth(400);
        map.setHeight(300);
        map.refresh(service, false, false, null);
        System.out.println("map " + map.mapURL + ", legend " + map.setLegend().getLegendURL());
        System.out.println("extent " + map.envXMin + " " + map.envYMin + " " + map.envXMax + " " + map.envYMax);

        // Zoom in on Paris, a city of the Cities layer (id 1), till a pixel is below 0.09 map units.
        map.fromMapPoint("2.35", "48.86");
        map.centerAt(String.valueOf(map.fromMapPointX), String.valueOf(map.fromMapPointY));
        map.doZoom(19);
        map.refresh(service, false, false, null);
        System.out.println("zoomed extent " + map.envXMin + " " + map.envYMin + " " + map.envXMax + " " + map.envYMax);

        // Identify at the city's pixel.
        map.fromMapPoint("2.35", "48.86");
        map.toMapPoint(String.valueOf((int) map.fromMapPointX), String.valueOf((int) map.fromMapPointY));
        map.refresh(service, true, false, map.getLayers().doIdentify(service, "1"));
        map.getLayers().parseIdentResponse(map.AXLResponse);
        System.out.println("identify " + map.getLayers().fieldName + " " + map.getLayers().fieldValue);

        // Geocode an address of the Roads layer (id 2).
        map.getLayers().AMI.setValue("12 Harbour Road", "STREET");
        map.getLayers().AMI.setValue("Dover", "ZONE");
        map.getLayers().AMI.AddressMatch("2", 5, 50);
        map.refresh(service, false, true, null);
        AddressMatchResults found = map.getLayers().AMI.getAMR();
        found.parseResults();
        System.out.println("geocode score " + found.getValue() + " at " + found.getPointX() + " " + found.getPointY());
    }
}
