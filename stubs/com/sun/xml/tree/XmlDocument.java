/*
 * Stand-in for the DOM document class of Sun's early XML library, which can't be had.
 * Holds only the members the beans call and hands the parsing on to its successor,
 * Apache Crimson, whose nodes print themselves as their XML text.
 */
package com.sun.xml.tree;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlDocument {
    private Document document;

    public static XmlDocument createXmlDocument(InputStream in, boolean doValidate)
        throws IOException, SAXException
    {
        XmlDocument doc = new XmlDocument();
        doc.document = org.apache.crimson.tree.XmlDocument.createXmlDocument(in, doValidate);
        return doc;
    }

    public Element getDocumentElement()
    {
        return document.getDocumentElement();
    }
}
