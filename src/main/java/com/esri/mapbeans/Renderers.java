/*
 * Parses a service-info ARCXML string and stores, for each LAYERINFO node, the markup after its
 * FCLASS into the renderers list; main only sets up a Map.
 */
package com.esri.mapbeans;

import com.sun.xml.tree.XmlDocument;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Renderers {
	public ArrayList renderers;
	public int count;
	public String rendAXL;

	public Renderers(){
		renderers = new ArrayList();
	}
	
	public void setRendAXL(String serviceInfoAXL) throws Exception{
		ByteArrayInputStream stream = new ByteArrayInputStream(serviceInfoAXL.getBytes());
		try{
		 XmlDocument doc = XmlDocument.createXmlDocument(stream,false);
		 Element el = doc.getDocumentElement(); //get the root node ARCXML
		 if (el.getTagName().equalsIgnoreCase("ARCXML")){
			 Node node = el.getChildNodes().item(1); //.item(1) gets the node named RESPONSE 
			 node = node.getChildNodes().item(1); //.item(1) gets the node SERVICEINFO
	/////////////////////////////////////////////// Loop through nodes //////////////////////////////////
			 NodeList list = node.getChildNodes();
			 for (int i = 0; i < list.getLength(); i++)
			 {
				 
				 Node sub = list.item(i);
				 if (sub.getNodeName().equalsIgnoreCase("LAYERINFO")){
					 String s = sub.toString();
					 // +9 is the length of "</FCLASS>", so s keeps the layer's text between that
					 // closing tag and "</LAYERINFO>".
					 s = s.substring(s.indexOf("</FCLASS>")+9,s.indexOf("</LAYERINFO>"));
					 // Resetting count to 0 inserts each entry at the front, so the list ends in
					 // reverse document order.
					 count = 0;
					 renderers.add(count,s);
				 }
				 count++;
			 }
		 }
		}
		catch(Exception e)
		{
		 System.out.println(e.getMessage());
		}
	}
	
	public static void main(String args[]){
		Map m = new Map();
		m.setParams("arcims.example",5300);
		m.initMap("jspworld");
		m.setHeight(400);
		m.setWidth(450);
		
	}
}
