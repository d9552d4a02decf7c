/*
 * SAX handler that copies a fixed set of attributes from each start tag into fields that the
 * getters expose. Every element overwrites all seven fields, even with null where an attribute is
 * absent, so after parsing the values are those of the last element.
 */
package com.allaren.good;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class homeAdHandlingXMLStuff extends DefaultHandler {

    String text = null;
    String text2 = null;
    String title = null;
    String notification = null;
    String banner = null;
    String packagename = null;
    String nicon = null;
    String bicon = null;
    String shared = null;
    String link = null;

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        text = attributes.getValue("text");
        text2 = attributes.getValue("text2");
        title = attributes.getValue("title");
        nicon = attributes.getValue("nicon");
        notification = attributes.getValue("notification");
        // The XML attribute is "package" but is exposed as getPackagename.
        packagename = attributes.getValue("package");
        link = attributes.getValue("link");
    }

    //============== Getters =====================
    public String getTitle() {
        return title;
    }

    public String getNicon() {
        return nicon;
    }

    public String getText() {
        return text;
    }


    public String getText2() {
        return text2;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getLink() {
        return link;
    }


    public boolean getNotification() {

        // Only the exact string "true" gives true; null, "TRUE" or any other value gives false.
        return "true".equals(notification);
    }


}
