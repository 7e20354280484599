package com.esri.mapbeans;

/**
* Holds the legend settings and builds the LEGEND request fragment.
*
*/
public class Legend {

  public String backgroundColor;
  public String cellSpacing;
  public String legFont;
  public String titleFontSize;
  public String layerFontSize;
  public String valueFontSize;
  public String legTitle;
  public String legHeight;
  public String legWidth;
  public String draw;
  public String legendURL;

  /**
  * Sets the legend background color.
  *
  * @param r Red color value of the background.
  * @param g Green color value of the background.
  * @param b Blue color value of the background.
  */
  public void setBackground(String r, String g, String b) {
    // Joined without checks, e.g. "255", "0", "0" gives "255,0,0", the format of the default used
    // in constructAXL.
    backgroundColor = r + "," + g + "," + b;
  }

/**
*set legend URL from mapdescription
*@param mapdescription Mapdescription is received before the image is drawn
*/
public void setLegendURL(String mapdescription){
// +5 skips `url="`, and -2 drops the `" ` before "/>"; e.g. `url="leg.png" />` yields "leg.png".
// The first "url" and first "/>" must belong to the same element, with url as its last attribute.
int iStartPos = mapdescription.indexOf("url") + 5;
int iEndPos = (mapdescription.indexOf("/>")) - 2;
legendURL = mapdescription.substring(iStartPos,iEndPos);

}

public String getLegendURL(){
return legendURL;
}
/**
* Gets the background color.
*
* @return The background color.
* @see setBackground setBackground
*/
  public String getBackground() {

    return backgroundColor;
  }

  /**
  * Method to set cell spacing for legend text
  *
  * @param i Cellspacing of text
  */
  public void setCellSpacing(String i) {
    cellSpacing = i;
  }

  /**
  * Method to get cell spacing for legend text
  *
  */
  public String getCellSpacing() {
    return cellSpacing;
  }

  /**
  * Method to set the legend font
  *
  * @param i Font type
  */
  public void setLegendFont(String i) {
    legFont = i;
  }
  /**
  * Method to get the Legend font
  *
  */
  public String getLegendFont() {
    return legFont;
  }

  /**
  * Method to set the title font size
  *
  * @param i font size
  */
  public void setTitleFontSize(String i) {
    titleFontSize = i;
  }

  /**
  * Method to get the title font size
  *
  */
  public String getTitleFontSize() {
    return titleFontSize;
  }

  /**
  * Method to set the layer font size
  *
  * @param i font size
  */
  public void setLayerFontSize(String i) {
    layerFontSize = i;
  }

  /**
  *Method to get the layer font size
  */
  public String getLayerFontSize() {
    return layerFontSize;
  }
  /**
  *Method to set the value font size
  *@param i field value font size
  */
  public void setValueFontSize(String i) {
    valueFontSize = i;
  }
  /**
   * Returns the value font size stored by setValueFontSize.
   */
  public String getFontSize() {
    return valueFontSize;
  }

  /**
  * Method to set the Title of the legend frame

  * @param i Title text
  */
  public void setTitle(String i) {
    legTitle = i;
  }
  /**
  * Method to get the title text of the legend frame
  *
  */
  public String getTitle() {
    return legTitle;
  }

  /**
  * Method to set the Legend Width
  *
  * @param i Width of legend frame
  */
  public void setWidth(String i) {
    legWidth = i;
  }
  /**
  * Method to get the Legend Width
  *
  */
  public String getWidth() {
    return legWidth;
  }

  /**
  * Method to set the Legend Height
  * @param i String legend Height
  */
  public void setHeight(String i) {
    legHeight = i;
  }
  /**
  * Method to get the Legend Height
  */
  public String getHeight() {
    return legHeight;
  }
  /**
  * Sets the draw flag to "true" or "false".
  *
  * @param i The draw flag
  */
  public void drawMap(boolean i) {
    // draw stays null until this is called.
    if(i==false) {
      draw = "false";
    }
    else
      draw = "true";
  }

  /**
  * Constructs a Legend XML tag followed by DRAW and OUTPUT tags, in the form:
  * <bR><LEGEND title='ArcIMS Legend' font='Arial' backgroundcolor='255,255,255' titlefontsize='2' layerfontsize='2' width='150' height='200' />
  * <br>Unset properties get the defaults shown above.
  *
  * @return request
  */
  public String constructAXL() {
    StringBuffer alist = new StringBuffer();
    // Only null falls back to a default; an empty string is written as-is.
    alist.append("<LEGEND title='");
    if(legTitle != null)
      alist.append(legTitle);
    else
      alist.append("ArcIMS Legend");
    alist.append("' font='");

    if(legFont != null)
      alist.append(legFont);
    else
      alist.append("Arial");

    alist.append("' backgroundcolor='");

    if(backgroundColor!= null)
      alist.append(backgroundColor);

    else
      alist.append("255,255,255");
    alist.append("' titlefontsize='");
    if(titleFontSize!= null)
      alist.append(titleFontSize);
    else
      alist.append("2");
    alist.append("' layerfontsize='");
    if(layerFontSize!= null)
      alist.append(layerFontSize);
    else
      alist.append("2");
    alist.append("' width='");
    if(legWidth!= null)
      alist.append(legWidth);
    else
      alist.append("150");
    alist.append("' height='");
    if(legHeight!= null)
      alist.append(legHeight);
    else
      alist.append("200");
    alist.append("' />");
    alist.append("<DRAW map='");
    if(!"true".equals(draw))
      alist.append("false");
    else
      alist.append("true");
    alist.append("' />");
    // Output path and PNG type are fixed, whatever the legend settings.
    alist.append("<OUTPUT path='C:/ArcIMS/Output' type='PNG' />");
    return alist.toString();
  }

}
