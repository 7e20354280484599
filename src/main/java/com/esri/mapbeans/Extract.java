/*
 * Builds an ArcXML GET_EXTRACT request and reads back the extract answer. Setters store the output
 * location and envelope, addExtractLayers keeps names and visibility in two index-aligned lists,
 * and createExtractAXl turns all of it into extractAXL. parseExtractResponse then finds the
 * returned envelope and output URL by string search and stores them for the getters.
 */
package com.esri.mapbeans;

import java.util.ArrayList;

/*Usage: Manages setting an extract output and server name etc.*/
public class Extract
{	
  public String URL;
  public String outputPath;
  public String serverName;
  public String extractAXL;
  public String extractResponseAXL;
  public String extractMinX;
  public String extractMinY;
  public String extractMaxX;
  public String extractMaxY;
  public String extractURL;
  
  /**
   * Envelope sent in the request; any value not set is written as the text null.
   */
  public String eMinX;
  public String eMinY;
  public String eMaxX;
  public String eMaxY;
  
  /**
   * Entry i of layerVis is the "true" or "false" for entry i of layers, which is why add, remove
   * and clear always touch both.
   */
  public ArrayList layers = new ArrayList();
  public ArrayList layerVis = new ArrayList();
  
  public void setServerName( String sr ) {
    serverName = sr;
  }
	
  public void setUrl( String ur ) {
    URL = ur;
  }
	
  public void setOutputPath( String outputP) {
    outputPath = outputP;
  }
  
  public void setEnvelope( String minx, String miny, String maxx, String maxy ) {
    eMinX = minx;
    eMinY = miny;
    eMaxX = maxx;
    eMaxY = maxy;
  }  
  
  public void addExtractLayers( String layer, boolean visible ) {
    String vis;
    if (visible) {
      vis = "true";
    }
    else {
      vis = "false";
    }
    layers.add( layers.size(), layer);
    layerVis.add( layerVis.size(), vis);
  }
  
  public void removeExtractLayer( int index ) {
    layers.remove( index );
    layerVis.remove( index );
  }
  
  public void clearExtractLayers() {
    layers.clear();
    layerVis.clear();
  }
  
  public String getExtractLayer( int index ) {
    return layers.get( index ).toString();
  }
  
  public String getExtractLayerVis( int index ) {
    return layerVis.get( index ).toString();
  }
  
  public static void main( String[] args ) {
    
    Extract e = new Extract();
    e.addExtractLayers("Lakes", true);
    e.addExtractLayers("Rivers", false);
    System.out.println( e.createExtractAXl());
  }
  
  public String createExtractAXl() {
    
    StringBuffer sb = new StringBuffer();
    sb.append("<GET_EXTRACT> \n");
    sb.append("<PROPERTIES> \n");
    sb.append("<OUTPUT ");
    // A set URL wins; otherwise the base URL is formed from serverName, and a missing outputPath
    // falls back to a fixed local path.
    if (URL != null) {
      sb.append( "baseurl='" + URL + "' " );
    }
    else {
      sb.append( "baseurl='http://" + serverName + "/output' " );
    }
    if (outputPath != null) {
      sb.append( "path='" + outputPath + "' " );
    }
    else {
      sb.append( "path='C:/ArcIMS/Output' " );
    }
    sb.append(" /> \n");
    sb.append("<ENVELOPE ");
    sb.append( "minx='" + eMinX + "' " );
    sb.append( "miny='" + eMinY + "' " );
    sb.append( "maxx='" + eMaxX + "' " );
    sb.append( "maxy='" + eMaxY + "' " );
    sb.append(" /> \n");
    sb.append("<LAYERLIST nodefault='true'> \n");
    for (int i = 0; i < layers.size(); i++) {
      sb.append( "<LAYERDEF name='" + layers.get(i).toString() + "' visible='" + layerVis.get(i).toString() + "' />" );
    }
    sb.append("</LAYERLIST>");
    sb.append("</PROPERTIES> \n");
    sb.append("</GET_EXTRACT>");

    extractAXL = sb.toString();
    return extractAXL;
  }

  public void parseExtractResponse( String extractR ) {
		
    int startIndex = 0;
    int endIndex = 0;
    String extractParse = "";
    // An answer without an EXTRACT element, such as an ERROR, leaves every result null.
    if (extractR.indexOf("<EXTRACT>") == -1) {
      extractURL = extractMaxY = extractMaxX = extractMinY = extractMinX = null;
      return;
    }
    // Cuts out the EXTRACT element, +10 being the length of "</EXTRACT>", so later searches can't
    // match text outside it.
    extractParse = extractR.substring(extractR.indexOf("<EXTRACT>"), extractR.indexOf("</EXTRACT>") + 10);
    // Each value starts 6 past its name, after minx=", and ends 2 before the next name, e.g.
    // minx="1" miny="2" gives "1"; this needs the order minx, miny, maxx, maxy with one space
    // between.
    startIndex = extractParse.indexOf("minx") + 6;
    endIndex = extractParse.indexOf("miny") - 2;
    String extractMX = extractParse.substring( startIndex, endIndex);
    startIndex = extractParse.indexOf("miny") + 6;
    endIndex = extractParse.indexOf("maxx") - 2;
    String extractMY = extractParse.substring( startIndex, endIndex);
    startIndex = extractParse.indexOf("maxx") + 6;
    endIndex = extractParse.indexOf("maxy") - 2;
    String extractMaX = extractParse.substring( startIndex, endIndex);
    startIndex = extractParse.indexOf("maxy") + 6;
    endIndex = extractParse.indexOf("/>") - 2;
    String extractMaY = extractParse.substring( startIndex, endIndex);

    // Narrows to the OUTPUT element, then its url attribute; +5 skips url=" and the end lies 3
    // past "zip", so a value like out/a.zip keeps its extension.
    String getURL = extractParse.substring(extractParse.indexOf("<OUTPUT"), extractParse.indexOf("</EXTRACT>"));
    startIndex = getURL.indexOf("url");
    endIndex = getURL.indexOf("/>");
    getURL = getURL.substring( startIndex, endIndex);
    startIndex = getURL.indexOf("url") + 5;
    endIndex = getURL.indexOf("zip") + 3;
    getURL = getURL.substring( startIndex, endIndex);

    // Fields are assigned only after every substring succeeded, so an exception above leaves the
    // previous results in place.
    extractURL = getURL;
    extractMaxY = extractMaY;
    extractMaxX = extractMaX;
    extractMinY = extractMY;
    extractMinX = extractMX;
  }
	
  public String getURL() {
    return extractURL;
  }
	
  public String getExtMaxY() {
    return extractMaxY;
  }
	
  public String getExtMaxX() {
    return extractMaxX;
  }

  public String getExtMinX() {
    return extractMinX;
  }

  public String getExtMinY() {
    return extractMinY;
  }
}
