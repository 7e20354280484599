/*
 * Holds a geocode request and response and pulls the best candidate out of the response.
 * parseResults parses ResponseAXL into a DOM, walks to nodes by fixed child positions, and cuts
 * count, match value and coordinates out of each node's text form; the getters return those
 * strings.
 */
package com.esri.mapbeans;

import com.sun.xml.tree.XmlDocument;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*Usage: Returns match value and candidates */
public class AddressMatchResults
{
  public String ResponseAXL;
  public String RequestAXL;
  public String count;
  public String geocodeX;
  public String geocodeY;
  public String value;
  public String info;
  public String valueString;
  public String countString;
	
  public void parseResults() {
    // Cleared first, so a response without a candidate leaves no earlier result behind.
    count = value = geocodeX = geocodeY = null;
		
    // ResponseAXL must be set before this call; a value of one character or less leaves the
    // cleared fields null.
    if (ResponseAXL.length() > 1) {
      InputStream is = new ByteArrayInputStream( ResponseAXL.getBytes() );
      try {
        XmlDocument xmlDoc = XmlDocument.createXmlDocument( is, false );
        Element root = xmlDoc.getDocumentElement();
        if (root.getTagName().equalsIgnoreCase("ARCXML")) {
          // Children are picked by fixed index, so the response layout, whitespace text nodes
          // included, must match exactly; the feature count is taken from the second-to-last
          // child.
          Node response  = root.getChildNodes().item(1);
          Node geocode = response.getChildNodes().item(1);
          NodeList geocodeNodes = geocode.getChildNodes();
          Node featureCount = geocodeNodes.item( geocodeNodes.getLength() - 2 );
          countString = featureCount.toString();
          // Offsets skip the attribute name and its =" and stop before the closing quote: in
          // count="3" />, +7 starts at 3 and "/>" minus 2 ends before the quote, giving "3".
          // valuestring uses +13 the same way.
          int startValue = countString.indexOf("count") + 7;
          int endValue = countString.indexOf("/>") - 2;
          count = countString.substring( startValue, endValue);
          Node feature = geocodeNodes.item( 1 );
          NodeList fields = feature.getChildNodes();
          Node valueField = fields.item( 3 );
          valueString = valueField.toString();
          startValue = valueString.indexOf( "valuestring" ) + 13;
          endValue = valueString.indexOf( "/>" ) - 2;
          value = valueString.substring( startValue, endValue);
          Node shapeField = fields.item( 5 );
          Node shapeValue = shapeField.getChildNodes().item(1);
          Node point = shapeValue.getChildNodes().item(1);
          info = point.toString();
          // Example: from <POINT x="1.5" y="2.5" />, x+3 and y-2 give "1.5", then y+3 and "/>"-2
          // give "2.5".
          startValue = info.indexOf( "x" ) + 3;
          endValue = info.indexOf( "y" ) - 2;
          geocodeX = info.substring( startValue, endValue);
          startValue = info.indexOf( "y" ) + 3;
          endValue = info.indexOf( "/>" ) - 2;
          geocodeY = info.substring( startValue, endValue);
        }
      }
      catch (Exception xmlerror) {
        // Any parse or navigation error is only printed, keeping results assigned before it and
        // leaving the rest null.
        System.out.println( xmlerror.getMessage() );
      }
    }
  }  

  public String getValue() {
    return value;
  }

  public String getCount() {
    return count;
  }

  public String getPointX() {
    return geocodeX;
  }

  public String getPointY() {
    return geocodeY;
  }

}
