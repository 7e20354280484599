package com.esri.mapbeans;

import com.esri.aims.mtier.beans.AppServerLink;

/**
 * Holds properties of created Map:
 *  - Image Width and Height properties
 *  - Background color property
 *  - Current Environment properties (extent)
 *  - Full extent properties (extent)
 *  - coordinate transformation method. Note that the API does not
 *      know about the Image control size.  It needs to know this
 *      info in case the user drags an extent box to zoom in the
 *      image.  Then the extent box coordinates need to be translated
 *      to map coordinates so the correct zoom factor can be applied. 
 *  - Coordinates of the image coordinates upon drag
 *  - extent of the geocoded regions properties
 *  - getter and setter methods for each of the above
 *  - methods for sending Java generated AXL requests.
 */
public class Map
{

    //Global Variables
    /**
     * variable to hold the full Extent's Minimum X coordinate
     */
    public String fullExtentXMin;
    /**
     * variable to hold the full Extent's Maximum X coordinate
     */
    public String fullExtentXMax;
    /**
     * variable to hold the full Extent's Minimum Y coordinate
     */
    public String fullExtentYMin;
    /**
     * variable to hold the full Extent's Maximum Y coordinate
     */
    public String fullExtentYMax;
    /**
     * variable to hold the displayed Extent's Minimum X coordinate
     */
    public String envXMin;
    public String envXMax;
    public String envYMin;
    public String envYMax;
    public String gXMin;
    public String gXMax;
    public String gYMax;
    public String gYMin;
      
    public String AXLResponse;
    public String AXLRequest;
    public String geocodeAXLResponse;
    public String extractAXL;
    public String serviceName;
    public String mapURL;
    public String background;
    public String iMap;
    public String mapUnits;
    public double mWidth;
    public double mHeight;
    
    public String LayerType;
    public String LayerVisible;
    public String LayerName;
    public String LayerID;
    public String LayerFClass;
    
    public String LayerMinX;
    public String LayerMinY;
    public String LayerMaxX;
    public String LayerMaxY;
    public String layerCount;
    
    public String legBackground;
    public String legCellSpacing;
    public String legFontSize;
    public String legHeight;
    public String legLayerFontSize;
    public String legFont;
    public String legTitle;
    public String legTitleFontSize;
    public String legWidth;    
    
    public boolean init;
    
    public String version;
    
    AppServerLink appClient = new AppServerLink();
    private Layers layers = new Layers();
    private Extract extract = new Extract();
    private Legend legend = new Legend();
    private Overviewmap ovmap = new Overviewmap();
    
    public double toMapPointX;
    public double toMapPointY;
    public double fromMapPointX;
    public double fromMapPointY;
        
    double xIncr;
    double yIncr;
      
    //Constructor
    /**
     * A Map holds the current properties of the Map.
     */
    public Map()
    {        
        
    }
     
    //Methods for parsing the XML from the application server
        
    /**
     * Sets class properties based on results of a service
     * information request. Parses the returned AXL document for the
     * version, the Envelope showing the full extent of the map
     * service layers, renderer and layer information.  Sets full
     * extent properties in Map class.  
     * @param sEndpoint the name of the service to send the 
     * service information request to
     */
    public void initMap( String sEndpoint )
    {
        //Build the service information request
        
        StringBuffer sRequestAXL = new StringBuffer();
        sRequestAXL.append("<ARCXML version='1.0.1'>");
        sRequestAXL.append("<REQUEST>");
        sRequestAXL.append("<GET_SERVICE_INFO fields='true' envelope='true' extension='false' renderer='true' />");
        sRequestAXL.append("</REQUEST>");
        sRequestAXL.append("</ARCXML>");
       
        sendAXLRequest(sEndpoint, sRequestAXL.toString());
        setServiceName(sEndpoint);
        String axl = AXLResponse;        
        int p1;
        int p2;
     
        p1 = axl.indexOf("ARCXML");
        p2= axl.indexOf("<RESPONSE>");
        // The fixed offsets assume the exact layout of the response header; a response formatted
        // differently yields a wrong version string or throws.
        version = axl.substring(p1 + 16, p2 - 3);
             
        //Parse for full extent
        fullExtentXMin = axl.substring(axl.indexOf("minx")+6,axl.indexOf("miny")-2);
        fullExtentYMin = axl.substring(axl.indexOf("miny")+6,axl.indexOf("maxx")-2);
        fullExtentXMax = axl.substring(axl.indexOf("maxx")+6,axl.indexOf("maxy")-2);
        fullExtentYMax = axl.substring(axl.indexOf("maxy")+6,axl.indexOf("Initial")-8);
        
        //Parse AXL for renderer information.
        try
        {
            getLayers().renderer().setRendAXL(axl);     
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
        //Parse AXL for layer information.
        String LayerAXL;
        // This slice sits outside the try blocks, so a response without MAPUNITS or SERVICEINFO
        // throws out of initMap before init is set.
        p1 = axl.indexOf("<MAPUNITS ");
        p2 = axl.indexOf("</SERVICEINFO>");
        p2 = p2 + "</SERVICEINFO>".length();
        LayerAXL = axl.substring(p1,p2);
        
        // createLayerInfo reads version, so the version must be parsed above before this call.
        // Layer and renderer failures are only printed, so init still becomes true.
        try
        {
            createLayerInfo(LayerAXL);
            
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
        
        // Only the first initialisation seeds the displayed and overview extents; later calls keep
        // the current view.
        if(envXMax == null)
        {
            envXMax = fullExtentXMax;
            envXMin = fullExtentXMin;
            envYMax = fullExtentYMax;
            envYMin = fullExtentYMin;
            getOV().minx = fullExtentXMin;
            getOV().miny = fullExtentYMin;
            getOV().maxx = fullExtentXMax;
            getOV().maxy = fullExtentYMax;
        }
        
        
        getLayers().acetate().getNorthArrow().setVersion(version);
        getLayers().acetate().setVersion(version);
        init = true;

    }
    
    //Map methods
    
    /**
     * Sets width of mapped image
     * @param W width in pixels of image of the map
     */
    public void setWidth(long W)
    {
      
        mWidth = W;
       
    }
    /**
     * Retrieve width of map image
     * @return  mWidth width in pixels of map image
     */
    public String getWidth()
    {
      
        return String.valueOf(mWidth);
    }
    
    /**
     * Sets height of mapped image
     * @param H height in pixels of image of the map
     */
    public void setHeight(long H)
    {
        mHeight =H;
    }
    /**
     * Retrieve height of map image pixels
     * @return  height in pixels of map image
     */
    public String getHeight()
    {  
       
        return String.valueOf(mHeight);
    }
    /**
     * Set background color of map image
     * @param Red 0-255 value for Red in RGB color
     * @param Green 0-255 value for Green in RGB color
     * @param Blue 0-255 value for Blue in RGB color
     */
    public void setBackground(String Red, String Green, String Blue)
    {
        // Stored as "R,G,B", the form the BACKGROUND element takes.
        background =  Red + ","+ Green + "," + Blue;
    }
    /**
	 * Sets the extent of the visible map.
	 * @param minx Specifies the Cartesian coordinate of the x minimum
	 * @param maxx Specifies the Cartesian coordinate of the x maximum
	 * @param miny Specifies the Cartesian coordinate of the y minimum
	 * @param maxy Specifies the Cartesian coordinate of the y maximum
	 */
    public void setEnvelope(double minx, double maxx, double miny, double maxy)
    {
            envXMax = String.valueOf(maxx);
            envYMax = String.valueOf(maxy);
            envXMin = String.valueOf(minx);
            envYMin = String.valueOf(miny);
    }
    //******************* Methods for client interaction and event broadcast  *******
    
    /**
     * Center map at a particular point
     * @param sX the X coordinate the user clicked the mouse to center at
     * @param sY the Y coordinate the user clicked the mouse to center at
     */
    public void centerAt(String sX, String sY)   
    {
               
        //These change as user pans or zooms and require user interaction    
        double mapXWidth = Double.parseDouble(envXMax) - Double.parseDouble(envXMin);
        double mapYWidth = Double.parseDouble(envYMax) - Double.parseDouble(envYMin);
        
        double halfXMapWidth = mapXWidth /2;
        double halfYMapWidth = mapYWidth /2;
        // mWidth and mHeight start at zero, so setWidth and setHeight must run first or the scale
        // becomes infinite and the extent NaN.
        double metersperXpixel = mapXWidth/mWidth;  
        double metersperYpixel = mapYWidth/mHeight;
             
        // Image rows count down from the top while map Y grows upward, so the click is flipped
        // first. Example: image 400x300, extent 0..1000 by 0..600, click (100,75): 2.5 and 2 units
        // per pixel, rY 225, centre (250,450), new extent -250..750 by 150..750.
        double rY = mHeight - Double.parseDouble(sY);  
                      
        //get map coordinates
        double mX = Double.parseDouble(sX) *metersperXpixel + Double.parseDouble(envXMin);
        double mY = rY * metersperYpixel + Double.parseDouble(envYMin);
        
        double newMinX = mX - halfXMapWidth;
        double newMinY = mY - halfYMapWidth;
        double newMaxX = mX + halfXMapWidth;
        double newMaxY = mY + halfYMapWidth;
        
        //construct new envelope
        envXMin = String.valueOf(newMinX);
        envXMax = String.valueOf(newMaxX);
        envYMax = String.valueOf(newMaxY);
        envYMin = String.valueOf(newMinY);
    }
    
    public void toMapPoint(String W, String H)
    {
        //This method used to determine map coordinates of where a user clicked
        //on the image.
    
       double mapWidth = Double.parseDouble(envXMax) - Double.parseDouble(envXMin);
       double mapHeight = Double.parseDouble(envYMax) - Double.parseDouble(envYMin);    
        
       double metersperXpixel = mapWidth/mWidth;  
       double metersperYpixel = mapHeight/mHeight;
       
       double inputX;
       double inputY;
             
       inputX = Double.parseDouble(W);
       // Same flip and scale as centerAt, but the extent is left unchanged; only toMapPointX and
       // toMapPointY are set.
       inputY = mHeight - Double.parseDouble(H);
    
       //get map coordinates showing where the user clicked 
       toMapPointX = inputX *metersperXpixel + Double.parseDouble(envXMin);
       toMapPointY = inputY * metersperYpixel + Double.parseDouble(envYMin);
        
    }
    
    public void fromMapPoint(String W, String H)
    {
        //Converts a known map location to image pixel coordinates measured from
        //the upper-left corner of the image.
        //X & Y Increments represent the increase in X & Y coordinates from one pixel to the next.

        xIncr = (Double.parseDouble(envXMax)-Double.parseDouble(envXMin))/mWidth;
        yIncr = (Double.parseDouble(envYMax)-Double.parseDouble(envYMin))/mHeight;
        
        //Convert the coordinate from the envelope to coordinate location in pixels
        fromMapPointX = (Double.parseDouble(W)-Double.parseDouble(envXMin))/xIncr;
        fromMapPointY = (Double.parseDouble(envYMax)-Double.parseDouble(H))/yIncr;
        
    }
    
    //***********Methods for interactive buttons user clicks on*****************
    
    /**
     * Zooms in or out around the center of the shown image
     * @param zoomDirection positive to zoom in, negative to zoom out;
     *        the magnitude plus one is the zoom factor
     */
   public void doZoom(long zoomDirection)
   {  
      
        // The magnitude sets the factor and the sign the direction. Example: 2 on extent 0..900
        // gives factor 3, half width 450 becomes 150, result 300..600. Zero leaves the extent
        // unchanged.
        double zoomFactor = Math.abs(zoomDirection) + 1 ;
       
        double halfXMapWidthNew = (Double.parseDouble(envXMax) - Double.parseDouble(envXMin))/2;
        double halfYMapWidthNew = (Double.parseDouble(envYMax) - Double.parseDouble(envYMin))/2;

        double centerX = halfXMapWidthNew + Double.parseDouble(envXMin);
        double centerY = halfYMapWidthNew + Double.parseDouble(envYMin);
        
        double newMinX;
        double newMinY;
        double newMaxX;
        double newMaxY;
         
        if(zoomDirection < 0)
         {
            halfXMapWidthNew = halfXMapWidthNew*zoomFactor;
            halfYMapWidthNew = halfYMapWidthNew*zoomFactor;
         }
         if(zoomDirection > 0)
         {
            halfXMapWidthNew = halfXMapWidthNew/zoomFactor;
            halfYMapWidthNew = halfYMapWidthNew/zoomFactor;
         }
        
         //Reset the current envelope of the map.        
         newMinX = centerX - halfXMapWidthNew;
         newMinY = centerY - halfYMapWidthNew;
         newMaxX = centerX + halfXMapWidthNew;
         newMaxY = centerY + halfYMapWidthNew;
        
         
         //Set extent properties for the Map
         envXMin = String.valueOf(newMinX);
         envYMin = String.valueOf(newMinY);
         envXMax = String.valueOf(newMaxX);
         envYMax = String.valueOf(newMaxY);
      }

    /**
     * Pans the shown image
     * @param panDirection 1 to 8, clockwise from North
     * @param panAmount number of tenths of the current extent to pan by
     */
    public void doPan(long panDirection, double panAmount)
    {
         
        
    
        int panIncr = 10;
                
        // Math.abs discards the sign of panAmount, so direction comes only from panDirection.
        // Example: width 1000, amount 3 moves 300 units. A direction outside 1 to 8 changes
        // nothing.
        double mapIncrPanX = ((Double.parseDouble(envXMax) - Double.parseDouble(envXMin))/panIncr)*Math.abs(panAmount);
        double mapIncrPanY = ((Double.parseDouble(envYMax) - Double.parseDouble(envYMin))/panIncr)*Math.abs(panAmount);
        
        
        //Pan North
        if(panDirection == 1)
        {
            envYMin = String.valueOf((Double.parseDouble(envYMin) + mapIncrPanY));
            envYMax = String.valueOf(Double.parseDouble(envYMax) + mapIncrPanY);
            // Re-parsing leaves the value the same but rewrites the text in Java double form, such
            // as "100" becoming "100.0".
            envXMax = String.valueOf(Double.parseDouble(envXMax));
            envXMin = String.valueOf(Double.parseDouble(envXMin));
            
        }
        
        //Pan NorthEast 
        if(panDirection == 2)
        {
            envYMin = String.valueOf(Double.parseDouble(envYMin) + mapIncrPanY);
            envYMax = String.valueOf(Double.parseDouble(envYMax) + mapIncrPanY);
            envXMin = String.valueOf(Double.parseDouble(envXMin) + mapIncrPanX);
            envXMax = String.valueOf(Double.parseDouble(envXMax) + mapIncrPanX);
        }
        //Pan East
        if(panDirection == 3)
        {
            envXMin = String.valueOf(Double.parseDouble(envXMin) + mapIncrPanX);
            envXMax = String.valueOf(Double.parseDouble(envXMax) + mapIncrPanX);
            envYMax = String.valueOf(Double.parseDouble(envYMax));
            envYMin = String.valueOf(Double.parseDouble(envYMin));
        }
        //Pan SouthEast 
        if(panDirection == 4)
        {
            envYMin = String.valueOf(Double.parseDouble(envYMin) - mapIncrPanY);
            envYMax = String.valueOf(Double.parseDouble(envYMax) - mapIncrPanY);
            envXMin = String.valueOf(Double.parseDouble(envXMin) + mapIncrPanX);
            envXMax = String.valueOf(Double.parseDouble(envXMax) + mapIncrPanX);
        }
        //Pan South
        if(panDirection == 5)
        {
            envYMin = String.valueOf(Double.parseDouble(envYMin) - mapIncrPanY);
            envYMax = String.valueOf(Double.parseDouble(envYMax) - mapIncrPanY);
            envXMax = String.valueOf(Double.parseDouble(envXMax));
            envXMin = String.valueOf(Double.parseDouble(envXMin));
        }
        //Pan SouthWest 
        if(panDirection == 6)
        {
            envYMin = String.valueOf(Double.parseDouble(envYMin) - mapIncrPanY);
            envYMax = String.valueOf(Double.parseDouble(envYMax) - mapIncrPanY);
            envXMin = String.valueOf(Double.parseDouble(envXMin) - mapIncrPanX);
            envXMax = String.valueOf(Double.parseDouble(envXMax) - mapIncrPanX);
        }
        //Pan West
        if(panDirection == 7)
        {
            envXMin = String.valueOf(Double.parseDouble(envXMin) - mapIncrPanX);
            envXMax = String.valueOf(Double.parseDouble(envXMax) - mapIncrPanX);
            envYMax = String.valueOf(Double.parseDouble(envYMax));
            envYMin = String.valueOf(Double.parseDouble(envYMin));
        }
        //Pan NorthWest
        if(panDirection == 8)
        {
            envYMin = String.valueOf(Double.parseDouble(envYMin) + mapIncrPanY);
            envYMax = String.valueOf(Double.parseDouble(envYMax) + mapIncrPanY);
            envXMin = String.valueOf(Double.parseDouble(envXMin) - mapIncrPanX);
            envXMax = String.valueOf(Double.parseDouble(envXMax) - mapIncrPanX);
        
        }
      }
    
   /**
    * Zoom the Map to original extent         
    */
    public void doZoomToFullExtent()
    {   
          envXMin = String.valueOf(fullExtentXMin);
          envYMin = String.valueOf(fullExtentYMin);
          envXMax = String.valueOf(fullExtentXMax);
          envYMax = String.valueOf(fullExtentYMax);      
    }
   /**
    * Zoom the Map to user-specified extent         
    */
    public void doZoomToExtent(String minX, String maxX,String minY, String maxY)
    {   
           envXMin = minX;
           envXMax = maxX;
           envYMin = minY;
           envYMax = maxY;
    }
   /**
    * Determines the extent of a geocoded region based on the output of geocoding service
    * @param inEX X coordinate of geocoded location
    * @param inEY Y coordinate of geocoded location
    */
    public void createGeocodeExtent(String inEX, String inEY)
    {
       // The box is 0.018 units square, centred on the geocoded point.
       gXMin = String.valueOf(Double.parseDouble(inEX) - 0.009);
       gXMax = String.valueOf(Double.parseDouble(inEX) + 0.009);
       gYMin= String.valueOf(Double.parseDouble(inEY) - 0.009);
       gYMax = String.valueOf(Double.parseDouble(inEY) + 0.009);
    }
    //******************* Methods for Sending AXL requests *****
    
    /**
     * Passes an AXL request string to the middle tier
     * @param sEndPoint service to send the request to
     * @param sRequest  AXL string to send to the middle tier.
     */
    public void sendAXLRequest(String sEndPoint, String sRequest)
    {
         // Overwrites AXLResponse; every caller reads that field straight after, so interleaved
         // requests replace each other's results.
         appClient.sendAXLRequest(sEndPoint, sRequest, null);
         AXLResponse = appClient.getResponseAXL();
                    
    }
    
    public void getImageAsUrl(String res)
    {
        int p1 = 0;
        int p2 = 0;
        
        // Offsets assume the response envelope lists minx, miny, maxx, maxy in order, ahead of the
        // OUTPUT element; otherwise the slice is wrong or throws.
        String eXMin = res.substring(res.indexOf("minx")+6,res.indexOf("miny")-2);
        String eYMin = res.substring(res.indexOf("miny")+6,res.indexOf("maxx")-2);
        String eXMax = res.substring(res.indexOf("maxx")+6,res.indexOf("maxy")-2);
        String eYMax = res.substring(res.indexOf("maxy")+6,res.indexOf("OUTPUT")-6);
        
        envXMax = eXMax;
        envYMax = eYMax;
        envXMin = eXMin;
        envYMin = eYMin;
        
        // The overview map's last-shown extent is kept in step with the main map.
        getOV().lmaxx = eXMax;
        getOV().lmaxy = eYMax;
        getOV().lminx = eXMin;
        getOV().lminy = eYMin;
        
        //Parse for image URL...
        p1 = res.indexOf("url")+5;
        p2 = res.indexOf(".jpg",p1);
        mapURL = res.substring(p1,p2) + ".jpg";
        
        // The response must contain both a LEGEND element and a closing IMAGE tag, or this throws.
        String sLegendBlock = res.substring(res.indexOf("<LEGEND"),res.indexOf("</IMAGE>"));
        setLegend().setLegendURL(sLegendBlock);
        
    }
    //Methods for client initialization
    public void setParams(String sServer, int iPort)
    {
        // Host and port must be set before the first request is sent.
        appClient.setAppServerHost(sServer);
        appClient.setAppServerPort(iPort);
    }
    public void createLayerInfo(String layerInfo)
        throws Exception
    {
        try
        {
            // Only an exact "1.0" uses the older layer parser. A null version throws here and is
            // only printed.
            if(version.equals("1.0"))
            {
                getLayers().setLayerInfo(layerInfo);
            }
            else
            {
                getLayers().setLayerInfo31(layerInfo);
            }        
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
    
    }
    //Methods for accessing Layers
    public Layers getLayers()
    {
            // Layers only sees the current extent and clicked point when reached through this
            // method; direct use of the layers field skips the copy.
            layers.mapEnvXMin = envXMin;
            layers.mapEnvXMax = envXMax;
            layers.mapEnvYMin = envYMin;
            layers.mapEnvYMax = envYMax;   
            layers.mapToMapPointX = toMapPointX;
            layers.mapToMapPointY = toMapPointY;
            return layers;
    }
    //Methods for accessing Legend
    public Legend setLegend()
    {
        return legend;
    }
    public void getLegend()
    {
        legBackground = setLegend().getBackground();
        legCellSpacing = setLegend().getCellSpacing();
        legFontSize = setLegend().getFontSize();
        legHeight = setLegend().getHeight();
        legLayerFontSize = setLegend().getLayerFontSize();
        legFont = setLegend().getLegendFont();
        legTitle = setLegend().getTitle();
        legTitleFontSize = setLegend().getTitleFontSize();
        legWidth = setLegend().getWidth();
    }
    
    public void setServiceName(String SN)
    {
        serviceName = SN;
        
    }
    public String getServiceName()
    {
        return serviceName;
    }
    
    /**
     * RefreshImage method sends an image response request to the middle tier and 
     * constructs the final map response 
     * @param sEndpoint      Service name
     */
    public void refresh(String sEndpoint, boolean isQuery, boolean isGeocode, String sRequest)        
    {
      
        StringBuffer sRequestAXL = new StringBuffer();
        // Copies the legend settings into the leg fields first so the LEGEND element below uses
        // current values.
        getLegend();
        // Exactly "1.0" produces a 1.0.1 request; any other version, including null before
        // initMap, produces 1.1.
        if(!"1.0".equals(version))
        {  
            sRequestAXL.append("<ARCXML version='1.1'>");
        }
        else
        {
            sRequestAXL.append("<ARCXML version='1.0.1'>");  
        }
        sRequestAXL.append("<REQUEST>");
        if(!isGeocode)
        {
            if(!isQuery)
            {
               sRequestAXL.append("<GET_IMAGE>");
               sRequestAXL.append("<PROPERTIES>");
               //set background
               if(background != null)
               {
                   sRequestAXL.append("<BACKGROUND color='" + background + "'" + " />");
               }
               sRequestAXL.append("<LEGEND ");
               if(legTitle != null) {sRequestAXL.append("title='" + legTitle + "' ");}
               if(legFont != null) {sRequestAXL.append("font='" + legFont + "' ");}
               if(legWidth != null) {sRequestAXL.append("width='" + legWidth + "' ");}
               // An unset legend width, height or background falls back to 200, 600 and white.
               if(legWidth == null) {sRequestAXL.append("width='" + 200 + "' ");}  
               if(legHeight != null) {sRequestAXL.append("height='" + legHeight + "' ");}
               if(legHeight == null) {sRequestAXL.append("height='" + 600 + "' ");} 
               if(legBackground != null) {sRequestAXL.append("background='" + legBackground + "' ");}
               if(legBackground == null) {sRequestAXL.append("background='" + "255,255,255" + "' ");}  
               if(legCellSpacing != null) {sRequestAXL.append("cellspacing='" + legCellSpacing + "' ");}
               if(legTitleFontSize != null) {sRequestAXL.append("titlefontsize='" + legTitleFontSize + "' ");}
               if(legLayerFontSize != null) {sRequestAXL.append("layerfontsize='" + legLayerFontSize + "' ");}
               if(legFontSize != null) {sRequestAXL.append("valuefontsize='" + legFontSize + "' ");}
               sRequestAXL.append(" />");
              
               sRequestAXL.append("<ENVELOPE minx='" + envXMin + "' " + "miny='" + envYMin + "' " + "maxx='" + envXMax + "' " + "maxy='" + envYMax + "' />");
               sRequestAXL.append("<IMAGESIZE " + "width='" + String.valueOf(mWidth) + "' " + "height='" + String.valueOf(mHeight) + "' />");
               // getLayers copies the current envelope into the layers before they build their
               // AXL, so this must come after any extent change.
               sRequestAXL.append(getLayers().createLayerAXL());
               sRequestAXL.append("</PROPERTIES>");
               if(getLayers().addedshape != null)
               {
                   sRequestAXL.append(getLayers().addedshape);
               }
               // Added shapes and acetate layers go after PROPERTIES, in list order.
               if(getLayers().acetate().AcetateList.size() > 0)
               {
                   for(int l = 0; l < getLayers().acetate().AcetateList.size(); l++)
                   {
                       sRequestAXL.append(getLayers().acetate().AcetateList.get(l).toString());
                   }     
          
               }
           
               sRequestAXL.append("</GET_IMAGE>");
               sRequestAXL.append("</REQUEST>");
               sRequestAXL.append("</ARCXML>");
               AXLRequest = sRequestAXL.toString();
               
               sendAXLRequest(sEndpoint, AXLRequest);
               getImageAsUrl(AXLResponse); 
              
               
              
            }
            if(isQuery)
            {
                // The caller's request text is placed unchanged inside REQUEST; the query path
                // neither changes the extent nor fetches an image.
                sRequestAXL.append(sRequest);
                sRequestAXL.append("</REQUEST>");
                sRequestAXL.append("</ARCXML>");
                AXLRequest = sRequestAXL.toString();
                
                sendAXLRequest(sEndpoint +"&CustomService=query",AXLRequest);
               
            } 
            
        
        }//end if ! geocode   
        if(isGeocode)
        {
            // The geocode path sends the request held by AMI and writes the reply into both AMI
            // and its AMR; nothing built above is sent.
            sendAXLRequest(sEndpoint + "&CustomService=geocode",getLayers().AMI.RequestAXL);
            getLayers().AMI.ResponseAXL = AXLResponse;
            getLayers().AMI.getAMR().ResponseAXL = AXLResponse;
        }
        setServiceName(sEndpoint);
    }
    
    
    /** Constructs the IMAP XML string and stores it in iMap.
    * The acetate points are iterated through and each point's coordinates are translated from
    * Map coordinates to image coordinates.
    */
    public void constructIMAP()
    {
        StringBuffer IMAPAXL = new StringBuffer();
        String x = " ";
        String y = " ";
        String alt = " ";
        String time = " ";             //used as AREA NAME
        String location = " ";
        String magnitude = " ";
        
        IMAPAXL.append("<MAP NAME = 'IMAP'>");
        if(getLayers().acetate.getPoints().ptX.size() > 0)
        {
             
             for(int i = 0; i < getLayers().acetate().getPoints().ptX.size();i++)
             {
                   
                   // The point lists are read by the same index, so they must all be the same
                   // length as ptX.
                   x = getLayers().acetate().getPoints().ptX.get(i).toString();
                   y = getLayers().acetate().getPoints().ptY.get(i).toString();
                   time = getLayers().acetate().getPoints().ptTime.get(i).toString();
                   location = getLayers().acetate().getPoints().ptLocation.get(i).toString();
                   magnitude = getLayers().acetate().getPoints().ptMagnitude.get(i).toString();
                   alt = "Magnitude: " + magnitude + " , " + "Time: " + time + " , " + "Location: " + location;
                   
                   // Pixel coordinates depend on the current envelope and image size, so the image
                   // map matches only the image drawn with that envelope.
                   fromMapPoint(x,y);
                   IMAPAXL.append("<AREA NAME = '" + time + "' coords = '" + fromMapPointX + "," + fromMapPointY + "' " +  "alt='" + alt + "'>");
                   
               }
            // iMap is updated only when there are points; otherwise it keeps its earlier value.
            this.iMap = IMAPAXL.toString();
             
             
         }
    
    }
   
     public Overviewmap getOV()
     {
         return ovmap;
     }
     public void sendOVResponse()
     {
       
                    
         // Hands over whatever the last request returned, so this must follow the overview request
         // directly.
         getOV().Response = AXLResponse;
         getOV().parseOVAXL();
         
     }
     public void sendExtractAXL(String service,String myRequest)
     {
         StringBuffer sDataAXL = new StringBuffer();
               
         sDataAXL.append("<ARCXML version='1.0'> \n");
         sDataAXL.append("<REQUEST>");
               
         sDataAXL.append(myRequest);
                                     
         sDataAXL.append("</REQUEST>");
         sDataAXL.append("</ARCXML>");
                 
         this.extractAXL = sDataAXL.toString();               
         
         sendAXLRequest(service,  this.extractAXL);
         this.AXLResponse = appClient.getResponseAXL();
         // The Extract object receives the raw response and then parses it.
         getExtract().extractResponseAXL = this.AXLResponse;
      
         getExtract().parseExtractResponse(AXLResponse);
     }
     public Extract getExtract()
     {
         return extract;
     }
        
    
   }//end class Map
