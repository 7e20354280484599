package com.esri.mapbeans;

import java.util.ArrayList;

/**
 * Holds the points of one polyline and builds its acetate LINE tag.
 */
public class LineObject {

  ArrayList lineID = new ArrayList();
  ArrayList lineName = new ArrayList();
  ArrayList lineX = new ArrayList();
  ArrayList lineY = new ArrayList();
  public String loid;
  public String loName;
  public String lineObj;

  /**
   * Used to set or return the name associated with the specified polyline.
   *
   * @param value  A string variable that represents the name of the polyline.
   */
  public void setName(String value) {
    loName = value;
  }

  public String getName() {
    return loName;
  }

  /**
   * Sets the id of the polyline to be added to the map.
   *
   * @param value The polyline id.
   */
  public void setLineID(String value) {
    loid = value;
  }

  public String getLineID() {
    return loid;
  }

  public void setID(Parts value) {
    // Appends to the same list that setParts fills with point ids.
    lineID.add(lineID.size(), value);
  }

  /**
   * Copies the coordinates and ids of the given parts into the line's
   * point lists; a missing id is stored as a blank.
   *
   * @param value The parts holding the points.
   */
  public void setParts(Parts value) {

    Points pnt;
    String emptyStr = " ";
    for (int i = 0; i < value.pntsparts.size(); i++) {
      pnt = value.getPoints(i);

      lineX.add(i, pnt.ptX.get(i));
      lineY.add(i, pnt.ptY.get(i));

      // A null id is stored as a blank, so lineID keeps one entry per point.
      if (pnt.ptID.get(i) == null) {
        lineID.add(i, emptyStr);
      }
      if (pnt.ptID.get(i) != null) {
        lineID.add(i, pnt.ptID.get(i));
      }
    }
  }

  public String setAcetateAXL() {
    String strlineX = " ";
    String strlineY = " ";
    String lineCoords = " ";
    String 	lineVal = " ";
    int i;
      // lineY must have at least as many entries as lineX.
      for (i = 0; i < lineX.size(); i++) {
         strlineX = String.valueOf(lineX.get(i));
         strlineY = String.valueOf(lineY.get(i));
         lineVal = strlineX + "," + strlineY + ",";
         lineCoords = lineCoords + lineVal;
      }
      // Drops the trailing comma. X and Y values are all comma-separated, with a leading blank
      // from the initial value, e.g. " 1,2,3,4". With no points, coords is empty.
      lineCoords = lineCoords.substring(0,(lineCoords.length()-1));
      lineObj = "<LINE coords='"+lineCoords+"' >";
 return lineObj;

}
}
