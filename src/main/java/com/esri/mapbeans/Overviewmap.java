package com.esri.mapbeans;

public class Overviewmap {
	public String ovAXL = " ";
	public String ovWidth=null;
	public String ovHeight=null;
	public String minx, miny,maxx,maxy;
	public String lminx, lminy, lmaxx, lmaxy;
	public String ovURL=null;
	public String RGB,background;
	public String serviceName;
	
	//Response from the server
	public String Response;
	
	
	public void setServiceName(String x){
		serviceName = x;
	}

	public void setovWidth (String x){
		ovWidth=x;
	}
	public void setovHeight (String x){
		ovHeight=x;
	}
	public String getovWidth(){
		return ovWidth;
	}
	public String getovHeight(){
		return ovHeight;
	}

	/**
	 * Builds an ARCXML GET_IMAGE request and also keeps it in ovAXL. The BACKGROUND element is
	 * written only when background is non-null. Any other unset field is written as the text
	 * "null".
	 */
	public String constructOV(){
		//minx, lminx, etc. have to be set before this is called
		
		StringBuffer xml= new StringBuffer();
		xml.append("<ARCXML version='1.0'>");
			xml.append("<REQUEST>");
				xml.append("<GET_IMAGE>");
					xml.append("<PROPERTIES>");

						if (background != null)
							xml.append("<BACKGROUND color='"+background+"' />");
						xml.append("<ENVELOPE minx='"+minx+"' miny='"+miny+"' maxx='"+maxx+"' maxy='"+maxy+"' />");
						xml.append("<IMAGESIZE width='"+ovWidth+"' height='"+ovHeight+"' />");
					xml.append("</PROPERTIES>");
					
					xml.append("<LAYER type='acetate' name='lines'>");
						xml.append("<OBJECT units='database'>");

						// These five points trace the rectangle from (lmaxx,lmaxy) through the
						// other three corners and back to the start, so the drawn line closes.
						xml.append("<LINE coords='"+lmaxx+" "+lmaxy+";"+
													lminx+" "+lmaxy+";"+
													lminx+" "+lminy+";"+
													lmaxx+" "+lminy+";"+
													lmaxx+" "+lmaxy+"' >");

						xml.append("<SIMPLELINESYMBOL color='"+RGB+"' width='2' antialiasing='true' />");
						xml.append("</LINE>");
						xml.append("</OBJECT>");
					xml.append("</LAYER>");
				xml.append("</GET_IMAGE>");
			xml.append("</REQUEST>");
		xml.append("</ARCXML>");

		
		ovAXL = xml.toString();
		return ovAXL;
	}
	
	/**
	 * Response must be set first. The URL starts 5 characters past the first "url" inside IMAGE,
	 * which skips "url=" and the quote. The URL ends with the first ".jpg" after that point, and
	 * +4 keeps the extension.
	 */
	public String parseOVAXL(){
		String xml = Response;
		xml = xml.substring(xml.indexOf("<IMAGE>")+7, xml.indexOf("</IMAGE>"));
		int beginIndex = xml.indexOf("url")+5;
		int endIndex = xml.indexOf(".jpg", beginIndex);
		
		ovURL = xml.substring(beginIndex, endIndex+4);
		return ovURL;
	}
	//Line and background colors of the overview map
	
	public void setLineColor(String x, String y, String z){
		// For example, 255, 0, 0 gives "255,0,0".
		RGB=x+","+y+","+z;
	}
	public void setBackground(String x, String y, String z){
		background=x+","+y+","+z;
	}
	
	
}
