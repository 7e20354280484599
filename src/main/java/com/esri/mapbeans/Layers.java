package com.esri.mapbeans;

import com.sun.xml.tree.XmlDocument;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to create an object that represents a group of
 * map layers in a map service.
 *
 */
public class Layers {

  public String identResponse;
  public String serviceName;
  public String identAXL;
  public String addShapeAXLResponse;
  public String addedshape;
  public String layerCount;
  public String searchLayerAXL;
  public String mapEnvXMin;
  public String mapEnvYMin;
  public String mapEnvXMax;
  public String mapEnvYMax;
  public String AXLResponse;
  public String constructShapeAXL = " ";


  public double identX;
  public double identY;
  public double envXMin;
  public double envXMax;
  public double mapToMapPointX;
  public double mapToMapPointY;
  public ArrayList fieldName = new ArrayList();
  public ArrayList fieldValue = new ArrayList();
  public ArrayList listX = new ArrayList();
  public ArrayList listY = new ArrayList();
  public ArrayList desc = new ArrayList();
  public ArrayList layerType = new ArrayList();
  public ArrayList layerVisible = new ArrayList();
  public ArrayList layerName = new ArrayList();
  public ArrayList layerID = new ArrayList();
  public ArrayList layerFClass = new ArrayList();
  public ArrayList layerMinX = new ArrayList();
  public ArrayList layerMinY = new ArrayList();
  public ArrayList layerMaxX = new ArrayList();
  public ArrayList layerMaxY = new ArrayList();
  public ArrayList datasetType = new ArrayList();
  public ArrayList datasetName = new ArrayList();
  public ArrayList datasetDirectory = new ArrayList();
  public ArrayList shapeWorkspace = new ArrayList();
  public ArrayList shapeWorkspaceName = new ArrayList();
  public AddressMatchInputs AMI = new AddressMatchInputs();
  private Renderers renderer = new Renderers();
  public AcetateLayer acetate = new AcetateLayer();

  /**
   * Moves the specified layer to the top of the stack: the last place among the service's
   * layers, as layers are drawn in list order.
   *
   * @param layerId The positional id of the layer relative to other layers.
   */
  public void moveToTop(long layerId) {
    ArrayList[] lists = {layerType, layerVisible, layerName, layerID, layerFClass, layerMinX, layerMinY, layerMaxX, layerMaxY};
    for (int i = 0; i < lists.length; i++) {
      lists[i].add(getCount() - 1, lists[i].remove((int) layerId));
    }
  }

  /**
   * Constructs a request for the identify service.
   *
   * @param serviceName The name of the service (not used).
   * @param id The layer's id in ArcIMS.
   * @return The 'request' portion of the identify XML.
   */
  public String doIdentify(String serviceName, String id) {
    StringBuffer alist = new StringBuffer();

    // The mapEnv strings must be set to numbers; parseDouble throws NullPointerException on null
    // and NumberFormatException on other text.
    envXMin = Double.parseDouble(mapEnvXMin);
    double envYMin = Double.parseDouble(mapEnvYMin);
    envXMax = Double.parseDouble(mapEnvXMax);
    double envYMax = Double.parseDouble(mapEnvYMax);

    double xlocation = mapToMapPointX;
    double ylocation = mapToMapPointY;

    // The search box is the map point plus or minus 0.09 map units on each axis, written into the
    // public envXMin and envXMax as well. For point (10, 20) it is about minx 9.91, maxx 10.09,
    // miny 19.91, maxy 20.09.
    envXMin = xlocation - .09;
    envXMax = xlocation + .09;
    envYMax = ylocation + .09;
    envYMin = ylocation + -.09;

    // Build the getfeature tag line to read from Identify response output
    alist.append("<GET_FEATURES ");
    alist.append("outputmode='newxml' ");
    alist.append("compact='true' ");
    alist.append("envelope='true' ");
    alist.append("geometry='false' ");
    // At most 25 features come back, starting from record 0. Attribute values and envelopes are
    // returned without geometry.
    alist.append("featurelimit='25' ");
    alist.append("beginrecord='0'");
    alist.append(">");

    alist.append("<LAYER id='" + id + "' " + "/>");
    alist.append("<SPATIALQUERY>" + "<SPATIALFILTER relation='area_intersection'>" + "<ENVELOPE " + "maxy='" +
                 envYMax + "' " + "maxx='" + envXMax + "' " + "miny='" + envYMin + "' " + "minx='" +
                 envXMin + "' " + "/>" + "</SPATIALFILTER>" +
                 "</SPATIALQUERY>");

    alist.append("</GET_FEATURES>");

    return alist.toString();
  }

  /**
   * Parses the response from an identify request. The name and value
   * attributes of the FIELD elements found at a fixed position below the
   * ARCXML root are stored in the fieldName and fieldValue lists.
   *
   * @param identResponse The XML response from the server.
   */
  public void parseIdentResponse(String identResponse) throws Exception {
    // Cleared first, so the lists hold only this response's fields even when parsing stops early.
    fieldName.clear();
    fieldValue.clear();

    XmlDocument xmlResDoc = null;
    byte[] xmlData;
    // Encoded with the platform default charset before parsing.
    xmlData = identResponse.getBytes();
    ByteArrayInputStream bis = new ByteArrayInputStream(xmlData);
    xmlResDoc = XmlDocument.createXmlDocument(bis, false);
    Element node = xmlResDoc.getDocumentElement();
    String tag = node.getTagName();
    // Any other root leaves both lists empty.
    if (!tag.equalsIgnoreCase("ARCXML")) { return; }

    // Fixed indexes assume indented XML. With whitespace text nodes between elements, indexes 1
    // and 3 are the first and second child elements. A response laid out any other way does not
    // match this path.
    Node response = node.getChildNodes().item(1);
    Node features = response.getChildNodes().item(1);
    Node feature = features.getChildNodes().item(1);
    Node fields = feature.getChildNodes().item(3);
    NodeList childnodes = fields.getChildNodes();
    for (int j = 0; j < childnodes.getLength(); j++) {
      Node nd = childnodes.item(j);
      // Text nodes have no attributes, so nnp is used only after the name check below.
      NamedNodeMap nnp = nd.getAttributes();
      if (nd.getNodeName().equalsIgnoreCase("field")) {
        try {
          // A FIELD without a name or value attribute throws here, before either add. fieldName
          // and fieldValue therefore stay the same length.
          String name = nnp.getNamedItem("name").getNodeValue();
          String val = nnp.getNamedItem("value").getNodeValue();
        
          fieldName.add(name);
          fieldValue.add(val);
      
        } catch (Exception e) {
        
          // The error is printed and the remaining fields are still read.
          System.out.println(e);
        }
      }
    }
  }

  /**
   * Adds a feature class layer for the most recently created dataset and
   * stores the resulting XML in addedshape.
   *
   * @param visible The visible status of the new layer ("true" or "false").
   */
  public void addShape(String visible) {
    String featuretype = "featureclass";
    StringBuffer alist = new StringBuffer();
    // The new id is one more than the current number of layer ids, e.g. 3 layers give "4".
    String id = String.valueOf(layerID.size() + 1);
    // Needs at least one dataset from createWorkspace; otherwise get(-1) throws.
    String name = datasetName.get(datasetName.size() - 1).toString();
    // The end of layerName, so this appends. The other three lists must be the same size or the
    // add at this index throws.
    int index = layerName.size();
    layerName.add(index, name);
    layerType.add(index, featuretype);
    layerVisible.add(index, visible);
    layerID.add(index, id);

    // One WORKSPACES block lists every registered workspace, and one LAYER block after it
    // describes the layer and dataset just added.
    alist.append("<WORKSPACES>");
    for (int i = 0; i < shapeWorkspaceName.size(); i++) {
      alist.append("<SHAPEWORKSPACE name='" + shapeWorkspaceName.get(i) + "' directory='" +
                   shapeWorkspace.get(i) + "' />");
    }
    alist.append("</WORKSPACES>");
    // layerType.size() - 1 is the index of the entry added above in all four layer lists.
    alist.append("<LAYER type='" + layerType.get(layerType.size() - 1) + "' name='" +
                 layerName.get(layerType.size() - 1) + "' visible='" + layerVisible.get(layerType.size() - 1) +
                 "' id='" + layerID.get(layerType.size() - 1) + "'>");
    // Indexing the workspace name by the last dataset works because createWorkspace appends to
    // all five lists at the same index.
    alist.append("<DATASET name='" + datasetName.get(datasetName.size() - 1) + "' type='" +
                 datasetType.get(datasetName.size() - 1) + "' workspace='" + shapeWorkspaceName.get(datasetName.size() - 1) + "' />");
    // Each call adds more entries to the renderer collection.
    alist.append(addShapeRend());
    alist.append("</LAYER>");
    addedshape = alist.toString();
  }

  /**
   * Returns a reference to the AcetateLayer Object.
   *
   * @return Reference to AcetateLayer object.
   * @see AcetateLayer AcetLayer
   */
  public AcetateLayer acetate() {
    return acetate;
  }

  /**
   * Constructs a simple renderer for each dataset type (polygon, line or
   * point), adds it to the renderer collection and returns the last one added.
   *
   * @return The XML in the following format, here for a polygon:
   * <br><SIMPLERENDERER>
   * <BR><SIMPLEPOLYGONSYMBOL boundarytransparency='1' fillcolor='61,38,236' filltype='lightgray' boundarywidth='1' boundarycolor='0,0,0' />
   * <BR></SIMPLERENDERER>
   */
  public String addShapeRend() {
    // Runs over every dataset, not only the newest, adding one renderer entry per dataset. Type
    // names must match exactly and case-sensitively; any other type gets no symbol.
    for (int i = 0; i < datasetType.size(); i++) {
      StringBuffer alist = new StringBuffer();
      alist.append("<SIMPLERENDERER>");
      if (datasetType.get(i).toString().equals("polygon")) {
        alist.append("<SIMPLEPOLYGONSYMBOL boundarytransparency='1' " + "fillcolor='61,38,236' "
                     + "filltype='lightgray' " + "boundarywidth='1' " + "boundarycolor='0,0,0' />");
      }

      if (datasetType.get(i).toString().equals("line")) {
        alist.append("<SIMPLELINESYMBOL transparency='1.0' type='solid' width='6' " + "captype='round' jointype='round' color='244,44,58' />");
      }
      if (datasetType.get(i).toString().equals("point")) {
        alist.append("<SIMPLEMARKERSYMBOL transparency='1.0' color='244,44,58' " + "type='circle' width='16' shadow='0,0,0' outline='255,0,0' "
                     + "antialiasing='true' overlap='true' />");
      }
      alist.append("</SIMPLERENDERER>");
      renderer.renderers.add(renderer.renderers.size(), alist.toString());
    }
    // When datasetType is empty nothing is added, and this returns whatever entry the collection
    // already ended with.
    return renderer.renderers.get(renderer.renderers.size() - 1).toString();
  }

  /**
   * Stores the layer properties from the GetServiceInfo
   * response into the class's layerType, layerID, layerName,
   * layerFClass, layerMinX, layerMinY, layerMaxX, and
   * layerMaxY properties. The response should be in the following XML packet response format:
   * <BR>&lt;ARCXML version="1.1"&gt;
   * <BR>&lt;RESPONSE&gt;
   * <BR>&lt;SERVICEINFO version="1.1"&gt;
   * <BR>&lt;LAYERINFO type="featureclass" visible="true" name="States" id="0"&gt;
   * <BR>&lt;FCLASS&gt;Feature Class States Avenue CS&lt;/FCLASS&gt;
   * <BR>&lt;ENVELOPE minx="-124.73142200000001" miny="24.955967" maxx="-66.969848999999996" maxy="49.371735000000001" /&gt;
   * <BR>&lt;/LAYERINFO&gt;
   * <BR>...
   * <BR>&lt;/SERVICEINFO&gt;
   * <BR>&lt;/RESPONSE&gt;
   * <BR>&lt;/ARCXML&gt;
   * @param s The XML response from the server which holds the layer information.
   */
  public void setLayerInfo(String s) {
    searchLayerAXL = s;

    // layerCounter is also the insert index. The lists are not cleared, so a second call puts the
    // new layers at indexes 0..n-1 ahead of the old ones.
    int layerCounter = 0;
    int startPos = 0;
    int endPos = 0;
    int layer = searchLayerAXL.indexOf("LAYERINFO");

    // Each pass reads the first LAYERINFO of the remaining text, then cuts the text after its
    // closing tag. The first occurrence of each keyword must therefore be that layer's attribute.
    // Attributes must come in the order type, visible, name, id.
    while (layer > -1) {
      // +6 skips `type="` (4 + 2 characters), and -2 drops the `" ` before visible.
      startPos = (searchLayerAXL.indexOf("type")) + 6;
      endPos = (searchLayerAXL.indexOf("visible")) - 2;
      layerType.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer types

      startPos = (searchLayerAXL.indexOf("visible")) + 9;
      endPos = (searchLayerAXL.indexOf("name")) - 2;
      layerVisible.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer visible values

      startPos = (searchLayerAXL.indexOf("name")) + 6;
      endPos = (searchLayerAXL.indexOf("id")) - 2;
      layerName.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer names

      startPos = (searchLayerAXL.indexOf("id")) + 4;
      endPos = (searchLayerAXL.indexOf("FCLASS")) - 4;
      layerID.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer ids

      // +14 is the length of `<FCLASS type="` (7 + 1 + 4 + 2).
      startPos = (searchLayerAXL.indexOf("<FCLASS")) + 14;
      endPos = (searchLayerAXL.indexOf("ENVELOPE")) - 4;
      layerFClass.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer fclass

      // +6 skips `minx="`, and -2 drops the `" ` before the next attribute; the same offsets are
      // used for the other envelope values.
      startPos = (searchLayerAXL.indexOf("minx")) + 6;
      endPos = (searchLayerAXL.indexOf("miny")) - 2;
      layerMinX.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer envelope minx

      startPos = (searchLayerAXL.indexOf("miny")) + 6;
      endPos = (searchLayerAXL.indexOf("maxx")) - 2;
      layerMinY.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer envelope miny

      startPos = (searchLayerAXL.indexOf("maxx")) + 6;
      endPos = (searchLayerAXL.indexOf("maxy")) - 2;
      layerMaxX.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer envelope maxx

      startPos = (searchLayerAXL.indexOf("maxy")) + 6;
      endPos = (searchLayerAXL.indexOf("/FCLASS")) - 6;
      layerMaxY.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer maxy

      // Skips the 12-character closing tag plus one following character. The kept text ends with
      // the 14 characters of </SERVICEINFO>, so that tag must follow every layer.
      startPos = searchLayerAXL.indexOf("</LAYERINFO>") + 13;
      endPos = searchLayerAXL.indexOf("</SERVICEINFO>") + 14;
      searchLayerAXL = searchLayerAXL.substring(startPos, endPos);

      layer = searchLayerAXL.indexOf("LAYERINFO");
      layerCounter = layerCounter + 1;
    }

    // Counts only the layers read in this call, not the list sizes.
    layerCount = String.valueOf(layerCounter);
  }

  /**
   * Stores the layer properties from the GetServiceInfo
   * response into the class's layerType, layerID, layerName,
   * layerFClass, layerMinX, layerMinY, layerMaxX, and
   * layerMaxY properties. Values are read up to the closing quote;
   * layers that are not feature classes get the fclass "image".
   * The response should be in the following XML packet response format:
   * <BR>&lt;ARCXML version="1.1"&gt;
   * <BR>&lt;RESPONSE&gt;
   * <BR>&lt;SERVICEINFO version="1.1"&gt;
   * <BR>&lt;LAYERINFO type="featureclass" visible="true" name="States" id="0"&gt;
   * <BR>&lt;FCLASS&gt;Feature Class States Avenue CS&lt;/FCLASS&gt;
   * <BR>&lt;ENVELOPE minx="-124.73142200000001" miny="24.955967" maxx="-66.969848999999996" maxy="49.371735000000001" /&gt;
   * <BR>&lt;/LAYERINFO&gt;
   * <BR>...
   * <BR>&lt;/SERVICEINFO&gt;
   * <BR>&lt;/RESPONSE&gt;
   * <BR>&lt;/ARCXML&gt;
   * @param s The XML response from the server which holds the layer information.
   */
  public void setLayerInfo31(String s) {
    searchLayerAXL = s;
    int layerCounter = 0;
    int startPos = 0;
    int endPos = 0;
    int layer = searchLayerAXL.indexOf("LAYERINFO");

    while (layer > -1) {
      startPos = (searchLayerAXL.indexOf("type")) + 6;
      // Each value runs to the next double quote, so values of any length work as long as they are
      // double-quoted.
      endPos = (searchLayerAXL.indexOf("\"", startPos));
      String type = searchLayerAXL.substring(startPos, endPos);
      layerType.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer types

      // Both branches read visible, name and id the same way; only the fclass differs.
      if (type.equals("featureclass")) {
        startPos = (searchLayerAXL.indexOf("visible")) + 9;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerVisible.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer visible values

        startPos = (searchLayerAXL.indexOf("name")) + 6;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerName.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer names

        startPos = (searchLayerAXL.indexOf("id")) + 4;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerID.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer ids

        startPos = (searchLayerAXL.indexOf("<FCLASS")) + 14;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerFClass.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer fclass
      } else {

        startPos = (searchLayerAXL.indexOf("visible")) + 9;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerVisible.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer visible values

        startPos = (searchLayerAXL.indexOf("name")) + 6;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerName.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer names

        startPos = (searchLayerAXL.indexOf("id")) + 4;
        endPos = (searchLayerAXL.indexOf("\"", startPos));
        layerID.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer ids
        layerFClass.add(layerCounter, "image");
      }

      // Every layer, image layers included, is read for an envelope. The first minx in the
      // remaining text is used, so a layer without one takes the next layer's values.
      startPos = (searchLayerAXL.indexOf("minx")) + 6;
      endPos = (searchLayerAXL.indexOf("\"", startPos));
      layerMinX.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer envelope minx

      startPos = (searchLayerAXL.indexOf("miny")) + 6;
      endPos = (searchLayerAXL.indexOf("\"", startPos));
      layerMinY.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer envelope miny

      startPos = (searchLayerAXL.indexOf("maxx")) + 6;
      endPos = (searchLayerAXL.indexOf("\"", startPos));
      layerMaxX.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer envelope maxx

      startPos = (searchLayerAXL.indexOf("maxy")) + 6;
      endPos = (searchLayerAXL.indexOf("\"", startPos));
      layerMaxY.add(layerCounter, searchLayerAXL.substring(startPos, endPos)); //Sets layer maxy

      startPos = searchLayerAXL.indexOf("</LAYERINFO>") + 13;
      endPos = searchLayerAXL.indexOf("</SERVICEINFO>") + 14;
      searchLayerAXL = searchLayerAXL.substring(startPos, endPos);

      layer = searchLayerAXL.indexOf("LAYERINFO");
      layerCounter = layerCounter + 1;
    }

    layerCount = String.valueOf(layerCounter);
  }

  /**
   * Returns the total number of layers within the service.
   */
  public int getCount() {
    // Throws NullPointerException until a setLayerInfo method has set layerCount.
    return (int) Double.parseDouble(layerCount);
  }

  /**
   * Used to set the visible property of individual layers in the service.
   *
   * @param id The layer's index in the layer list, beginning with 0.
   * @param vis The visible status of the layer. Possible values are
   * <BR>"true" or "false".
   */
  public void visible(int id, String vis) {
    // remove(int) removes by position; id must be 0..size-1 or IndexOutOfBoundsException is
    // thrown.
    layerVisible.remove(id);
    layerVisible.add(id, vis);
  }

  /**
   * Constructs a LAYERLIST ArcXML tag, using the object's properties layerCount,
   * layerVisible, layerName, and layerID. Used in a GetImage request, indicating
   * what layers of the service are to be drawn. The following shows
   * a sample output:
   * <BR>&lt;LAYERLIST&gt;
   * <BR>&lt;LAYERDEF name='States' visible='true' id='0' /&gt;
   * <BR>&lt;LAYERDEF name='Cities' visible='true' id='1' /&gt;
   * <BR>&lt;LAYERDEF name='Roads' visible='true' id='2' /&gt;
   * <BR>&lt;/LAYERLIST&gt;
   *
   * @return the LAYERLIST request fragment.
   */
  public String createLayerAXL() {
    int i;
    StringBuffer alist = new StringBuffer();
    int count = (int) Double.parseDouble(layerCount);

    alist.append("<LAYERLIST>");
    // Only the first layerCount entries are written. Layers appended later by addShape are left
    // out until layerCount changes.
    for (i = 0; i <= layerName.size(); i++) {
      if (i < count) {
        alist.append("<LAYERDEF name='" + layerName.get(i) + "' visible='" + layerVisible.get(i) + "' id='" + layerID.get(i) + "' />");
      }
    }

    alist.append("</LAYERLIST>");
    return alist.toString();
  }

  /**
   * Returns a reference to the Renderer Object.
   *
   * @return Reference to Renderer object.
   * @see Renderers
   */
  public Renderers renderer() {
    return renderer;
  }
  
  /**
 * Appends a dataset and its shape workspace to the dataset and workspace lists.
 *
 * @param datasetTypeName The dataset type (polygon, line or point).
 * @param datasetNameName The dataset name.
 * @param datasetDirectoryName The directory holding the dataset.
 * @param shapeWorkspaceName The name of the shape workspace.
 */
public void createWorkspace(String datasetTypeName, String datasetNameName,String datasetDirectoryName,String shapeWorkspaceName) {
   
    int size = datasetType.size();
    // All five lists get the same index, so entry k of each describes one dataset; addShape
    // depends on this.
    datasetType.add(size, datasetTypeName);
    datasetName.add(size, datasetNameName);
    datasetDirectory.add(size, datasetDirectoryName);
    // The directory value is stored as the shape workspace directory.
    shapeWorkspace.add(size, datasetDirectoryName);
    this.shapeWorkspaceName.add(size,shapeWorkspaceName);
    
}

  /**
   * Returns a reference to the AcetateLayer Object.
   *
   * @return Reference to AcetLayer object.
   * @see AcetateLayer
   */
  public AcetateLayer getAcetateLayer() {
    return acetate;
  }
}
