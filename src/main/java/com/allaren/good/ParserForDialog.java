/*
 * SAX handler that copies seven attributes of each element into string fields. Every startElement
 * overwrites all seven, so after parsing they hold the last element's values, with null where that
 * element lacked the attribute.
 */
package com.allaren.good;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserForDialog extends DefaultHandler {

	String text = null;
	String text2 = null;
	String title = null;
	String notification = null;
	String banner = null;
	String packagename = null;
	String dialog = null;
	String bicon = null;
	String shared = null;
	String link = null;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		text = attributes.getValue("text");
		title = attributes.getValue("title");
		bicon = attributes.getValue("bicon");
		dialog = attributes.getValue("dialog");
		packagename = attributes.getValue("package");
		shared = attributes.getValue("sharedp");
		link = attributes.getValue("link");

	}

	public String getTitle() {
		return title;
	}

	public String getShared() {
		return shared;
	}

	public String getBIcon() {
		return bicon;
	}

	public String getText() {
		return text;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Returns true only for the exact string "true". It throws if the dialog attribute was missing
	 * from the last element.
	 */
	public boolean getDialog() {
		if (dialog.equals("true"))
			return true;
		else
			return false;

	}
}
