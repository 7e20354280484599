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
		
    if (ResponseAXL.length() > 1) {
      InputStream is = new ByteArrayInputStream( ResponseAXL.getBytes() );
      try {
        XmlDocument xmlDoc = XmlDocument.createXmlDocument( is, false );
        Element root = xmlDoc.getDocumentElement();
        if (root.getTagName().equalsIgnoreCase("ARCXML")) {
          Node node  = root.getChildNodes().item(1);
          Node node2 = node.getChildNodes().item(1);
          NodeList RDlist = node2.getChildNodes();
          Node node3 = RDlist.item( RDlist.getLength() - 2 );
          countString = node3.toString();
          int startValue = countString.indexOf("count") + 7;
          int endValue = countString.indexOf("/>") - 2;
          count = countString.substring( startValue, endValue);
          Node node4 = RDlist.item( 1 );
          NodeList valuelist = node4.getChildNodes();
          Node node5 = valuelist.item( 3 );
          valueString = node5.toString();
          startValue = valueString.indexOf( "valuestring" ) + 13;
          endValue = valueString.indexOf( "/>" ) - 2;
          value = valueString.substring( startValue, endValue);
          Node node6 = valuelist.item( 5 );
          Node node7 = node6.getChildNodes().item(1);
          Node node8 = node7.getChildNodes().item(1);
          info = node8.toString();
          startValue = info.indexOf( "x" ) + 3;
          endValue = info.indexOf( "y" ) - 2;
          geocodeX = info.substring( startValue, endValue);
          startValue = info.indexOf( "y" ) + 3;
          endValue = info.indexOf( "/>" ) - 2;
          geocodeY = info.substring( startValue, endValue);
        }
      }
      catch (Exception xmlerror) {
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
