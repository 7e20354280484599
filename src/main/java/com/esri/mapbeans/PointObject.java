/*
 * Holds one point's coordinates, id and name as strings; setAcetateAXL turns the coordinates into
 * an ARCXML POINT opening tag.
 */
package com.esri.mapbeans;

public class PointObject {
	public String pointX,pointY;
	public String id;
	public String name;
	public String pointObj;
	
	public void setX(String coord){
		pointX=coord;
	}
	public String getX(){
		return pointX;
	}
	public void setY(String coord){
		pointY=coord;
	}
	public String getY(){
		return pointY;
	}
	
	public void setName(String annoText){
		name = annoText;
	}
	public String getName(){
		return name;
	}
	
	public void setID(String x){
		id = x;
	}
	
	public String getID(){
		return id;
	}
	
	public String setAcetateAXL(){
		StringBuffer axl = new StringBuffer();
		// The coordinates get a leading space, so X "10" and Y "20" give coord=' 10,20'.
		String pointXY = " " + pointX + "," + pointY;
		
		axl.append("<POINT coord='"+pointXY+"' >");

		pointObj = axl.toString();
		return pointObj;
	}
}
