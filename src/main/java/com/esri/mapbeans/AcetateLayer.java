/*
 * Builds ArcXML acetate LAYER elements as strings for drawing shapes, points, earthquake markers
 * and a labelled geocode point on a map. Each builder assembles its layer in a StringBuffer, keeps
 * the newest result in its own public field and appends it to AcetateList through
 * addAcetateToList, so the list holds every layer in call order. addPoints and addQuakes read
 * coordinates from the Points object returned by getPoints, which therefore has to be filled
 * first, and addQuakes also needs setVersion. setMarkerSymbol and setTextMarkerSymbol only affect
 * addGeocodePnt calls made after them.
 */
package com.esri.mapbeans;

import java.util.ArrayList;

/*Usage: Specifies an acetate layer */
public class AcetateLayer
{
  /**
   * Every layer string built by this instance, oldest first; removePoints is the only member that
   * takes entries out.
   */
  public ArrayList AcetateList = new ArrayList();
  
  /**
   * Newest result of add, addPoints and addQuakes (shared), addGeocodePnt and addObject
   * respectively; a new call overwrites the field while the list keeps the older string.
   */
  public String AcetateAXL;
  public String AcetatePNTSAXL;
  public String AcetatePNTAXL;
  public String AcetateOBJAXL;
  
  /**
   * Symbol elements set by setMarkerSymbol and setTextMarkerSymbol; while null, addGeocodePnt
   * writes its own default symbols.
   */
  public String SMSAXL;
  public String TMSAXL;
  /**
   * Only addQuakes reads this, to choose the coordinate format.
   */
  public String version;
  
  private AddressMatchResults addmatch = new AddressMatchResults();
  /**
   * addPoints and addQuakes index ptY (and ptMagnitude in addQuakes) by positions of ptX, so those
   * lists need at least as many entries as ptX.
   */
  private Points points = new Points();
  private NorthArrow na = new NorthArrow();
  
  public void setVersion( String ver )
  {
    version = ver;
  }
	
  /**
   * Wraps one AXLob element in a layer and closes it with a symbol chosen from characters 1 to 3
   * of AXLob, so AXLob must start with an opening tag left unclosed and be at least four
   * characters long.
   */
  public void add (String AXLob , String units, String name, String visible )
  {
    StringBuffer sb = new StringBuffer();
    String sym = " ";
    String endTag = " ";
    sb.append( "<LAYER type='acetate' name='" + AddressMatchInputs.escapeAttribute( name ) + "' visible='" + visible + "'>" );
    sb.append( "<OBJECT units='" + units + "'>" );
    sb.append( AXLob );
    // Example: "<POINT coord='1 2'>" gives "POI", ending in I, so a marker symbol and </POINT>
    // follow; "<POLYGON" gives "POL" and "<LINE" gives "LIN". Any other start leaves sym and
    // endTag as a single space each.
    String type = AXLob.substring(1,4);
    if (type.endsWith( "I" )) {
      sym = "<SIMPLEMARKERSYMBOL transparency='1.0' color='244,44,58' type='circle' width='16' shadow='0,0,0' outline='255,0,0' antialiasing='true' overlap='true' />";
      endTag = "</POINT>";
    }
    if (type.endsWith( "L" )) {
      sym = "<SIMPLEPOLYGONSYMBOL boundarytransparency='1' fillcolor='61,38,236' filltype='lightgray' boundarywidth='1' boundarycolor='0,0,0' />";
      endTag = "</POLYGON>";
    }
    if (type.endsWith( "N" )) {
      sym = "<SIMPLELINESYMBOL transparency='1.0' type='solid' width='6' captype='round' jointype='round' color='244,44,58' />";
      endTag = "</LINE>";
    }

    sb.append( sym );
    sb.append( endTag );
    sb.append( "</OBJECT>" );
    sb.append( "</LAYER>" );
    AcetateAXL = sb.toString();
     
    addAcetateToList( AcetateAXL );
  }

  /**
   * Unlike add, AXLob goes in unchanged with no OBJECT wrapper or symbol, so it must already be
   * complete layer content.
   */
  public void addObject (String AXLob, String name, boolean visible )
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<LAYER type='acetate' name='" + AddressMatchInputs.escapeAttribute( name ) + "' visible='" + String.valueOf( visible ) + "' >" );
    sb.append( AXLob );
    sb.append( "</LAYER>" );
    AcetateOBJAXL = sb.toString();
    addAcetateToList( AcetateOBJAXL );
  }

  /**
   * Writes one OBJECT with a fixed red marker per coordinate pair; an empty Points object yields a
   * layer with no objects.
   */
  public void addPoints (String units, String name, String visible )
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<LAYER type='acetate' name='" + AddressMatchInputs.escapeAttribute( name ) + "' visible='" + visible + "'>" );
    
    for (int t = 0; t < points.ptX.size(); t++ ) {
      sb.append( "<OBJECT units='" + units + "'>" );
      sb.append( "<POINT coord='" + points.ptX.get(t) + "," + points.ptY.get(t) + "' >" );
      sb.append( "<SIMPLEMARKERSYMBOL color='254,54,64' width='12' />" );
      sb.append( "</POINT>" );
      sb.append( "</OBJECT>" );
    }
    
    sb.append( "</LAYER>" );
    AcetatePNTSAXL = sb.toString();
    addAcetateToList( AcetatePNTSAXL );
  }
  
  
  /**
   * Same loop as addPoints, but marker size and colour depend on each point's magnitude parsed as
   * a double; a magnitude that isn't a number throws NumberFormatException.
   */
  public void addQuakes (String units, String name, String visible )
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<LAYER type='acetate' name='" + AddressMatchInputs.escapeAttribute( name ) + "' visible='" + visible + "'>" );
    
    for (int t = 0; t < points.ptX.size(); t++ ) {
      sb.append( "<OBJECT units='" + units + "'>" );
      // Version "1.0" joins the stored coordinates with a comma; any other version trims both and
      // joins them with a space. A null version throws NullPointerException here.
      if (version.equals("1.0")) {
        sb.append( "<POINT coord='" + points.ptX.get(t) + "," + points.ptY.get(t) + "' >" );
      }
      if (!version.equals("1.0")) {
        sb.append( "<POINT coord='" + points.ptX.get(t).toString().trim() + " " + points.ptY.get(t).toString().trim() + "' >" );
      }
      // The four bands are disjoint and each closes POINT and OBJECT itself: below 4.5 width 6,
      // 4.5 up to 5.0 width 9, 5.0 up to 5.5 width 12, 5.5 and above width 15. Example: 5.2 fails
      // the first two tests and gets the width-12 symbol.
      if (Double.parseDouble(points.ptMagnitude.get(t).toString()) < 4.5 )  {
        sb.append( "<SIMPLEMARKERSYMBOL antialiasing='true' type='circle' color='96,252,60' width='6' outline='0,0,0' />" );
        sb.append( "</POINT>" );
        sb.append( "</OBJECT>" );
      }
      if ((Double.parseDouble(points.ptMagnitude.get(t).toString()) >=4.5 ) && (Double.parseDouble(points.ptMagnitude.get(t).toString()) < 5.0 ))  {
        sb.append( "<SIMPLEMARKERSYMBOL antialiasing='true' type='circle' color='254,238,54' width='9' outline='0,0,0' />" );
        sb.append( "</POINT>" );
        sb.append( "</OBJECT>" );
      }

      if ((Double.parseDouble(points.ptMagnitude.get(t).toString()) >=5.0 ) && (Double.parseDouble(points.ptMagnitude.get(t).toString()) < 5.5 ))  {
        sb.append( "<SIMPLEMARKERSYMBOL antialiasing='true' type='circle' color='252,110,60' width='12' outline='0,0,0' />" );
        sb.append( "</POINT>" );
        sb.append( "</OBJECT>" );
      }
      if (Double.parseDouble(points.ptMagnitude.get(t).toString()) >=5.5 )  {
        sb.append( "<SIMPLEMARKERSYMBOL antialiasing='true' type='circle' color='254,54,68' width='15' outline='0,0,0' />" );
        sb.append( "</POINT>" );
        sb.append( "</OBJECT>" );
      }

    }
    
    sb.append( "</LAYER>" );
    AcetatePNTSAXL = sb.toString();
    addAcetateToList( AcetatePNTSAXL );
  }
  
  /**
   * Draws the point and a label beside it as two objects in database units; pntX and pntY must
   * parse as doubles because the label position is computed from them.
   */
  public void addGeocodePnt (String pntX, String pntY, String Name, boolean visible, String label)
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<LAYER type='acetate' " );
    // A null Name falls back to 'acetate'; label has no such fallback, and escapeAttribute reads
    // its length.
    if (Name != null) {
      sb.append( "name='" + AddressMatchInputs.escapeAttribute( Name ) + "' " );
    }
    else {
      sb.append( "name='acetate' " );
    }
    if (!visible ) {
      sb.append( "visible='false' " );
    }
    else {
      sb.append( "visible='true' " );
    }
    sb.append( " > \n" );
    sb.append( "<OBJECT units='database'> \n" );
    sb.append( "<POINT coord='" + pntX + " " + pntY + "'> \n" );
    if (SMSAXL != null) {
      sb.append( SMSAXL );
    }
    else {
      sb.append( "<SIMPLEMARKERSYMBOL " );
      sb.append( "transparency='1.0' color='229,17,17' type='circle' width='12' outline='10,14,40' antialiasing='false'" );
      sb.append( " /> \n" );
    }
    sb.append( "</POINT> \n" );
    sb.append( "</OBJECT> \n" );
    sb.append( "<OBJECT units='database'> \n" );
    // The label sits 0.0001 map units up and right of the point, e.g. point 10.5, 20 gives text at
    // 10.5001, 20.0001.
    sb.append( "<TEXT coord='" + ( Double.parseDouble( pntX ) + .0001 ) + " " + ( Double.parseDouble( pntY ) + .0001 ) + "' " );
    sb.append( "label='" + AddressMatchInputs.escapeAttribute( label ) + "' > \n" );
    if (TMSAXL != null) {
      sb.append( TMSAXL );
    }
    else {
      sb.append( "<TEXTMARKERSYMBOL fontstyle='bold' fontsize='12' font='Arial' fontcolor='10,14,40' antialiasing='true' glowing='237,240,253' /> \n" );
    }
    sb.append( "</TEXT>" );
    sb.append( "</OBJECT>" );
    sb.append( "</LAYER> \n" );

    AcetatePNTAXL = sb.toString();
    addAcetateToList( AcetatePNTAXL );
  }
  
  /**
   * ArrayList.remove(Object) drops only the first entry equal to the latest points string, so
   * layers from earlier addPoints or addQuakes calls with other text stay in the list.
   */
  public void removePoints ()
  { 
    AcetateList.remove(AcetatePNTSAXL);
    AcetatePNTSAXL = null;
  }
  
  /**
   * Each null argument is replaced by a default while Width is always written; the result is only
   * stored, for later addGeocodePnt calls.
   */
  public void setMarkerSymbol (String Color, String Type, long Width, String Outline, boolean Ant )
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<SIMPLEMARKERSYMBOL " );
    if (Color != null) {
      sb.append( "color='" + Color + "' " );
    }
    else {
      sb.append( "color='255,43,43' " );
    }
    if (Type != null) {
      sb.append( "type='" + Type + "' " );
    }
    else {
      sb.append( "type='circle' " );
    }
    sb.append( "width='" + String.valueOf( Width ) + "' " );
    if (Outline != null) {
      sb.append( "outline='" + Outline + "' " );
    }
    else {
      sb.append( "outline='0,0,0' " );
    }
    if (Ant) {
      sb.append( "antialiasing='true' " );
    }
    else {
      sb.append( "antialiasing='false' " );
    }
    sb.append( " />" );

    SMSAXL = sb.toString();

  }
  
  /**
   * Same pattern for label text, with fsize taken as a string and written as given.
   */
  public void setTextMarkerSymbol (String fstyle, String fsize, String fontnm, String fontCol, boolean ant, String glowg )
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<TEXTMARKERSYMBOL " );
    if (fstyle != null) {
      sb.append( "fontstyle='" + fstyle + "' " );
    }
    else {
      sb.append( "fontstyle='regular' " );
    }
    if (fsize != null) {
      sb.append( "fontsize='" + fsize + "' " );
    }
    else  {
      sb.append( "fontsize='10' " );
    }
    if (fontnm != null) {
      sb.append( "font='" + fontnm + "' " );
    }
    else  {
      sb.append( "font='Arial' " );
    }
    if (fontCol != null) {
      sb.append( "fontcolor='" + fontCol + "' " );
    }
    else {
      sb.append( "fontcolor='5,5,5' " );
    }
    if (glowg != null) {
      sb.append( "glowing='" + glowg + "' " );
    }
    else {
      sb.append( "glowing='253,247,247' " );
    }
    if (ant) {
      sb.append( "antialiasing='true' " );
    }
    else {
      sb.append( "antialiasing='false' " );
    }
    sb.append( " /> \n" );

    TMSAXL = sb.toString();
  }
  
  /**
   * Common sink for every builder, so list order follows the order of the add calls.
   */
  public void addAcetateToList( String acetateAXL )
  {
    // append the acetate AXL to the end of the list
    AcetateList.add( AcetateList.size(), acetateAXL );
  }
  
  /**
   * Returns the live instance, so points added through it are what the next addPoints or addQuakes
   * call reads.
   */
  public Points getPoints() {
    return points;
  }
  
  public NorthArrow getNorthArrow() {
    return na;
  }
  
  public AddressMatchResults getAddressMatchResults() {
    return addmatch;
  }

}
