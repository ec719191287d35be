/*
 * Builds XML as text by appending a declaration, tags and text to file, in the order of the calls.
 */
package com.calletor.testgui.basiccharactersheet.util;

public class XMLParser {
	
	public String file = "";
	
	public XMLParser() {
	}
	
	public void startNewFile() {
		// Replaces any earlier content, so call this before adding tags.
		file = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n";
	}
	
	// Opens a tag; newLine puts a line break after the opening tag
	public void startTag(String tag, boolean newLine) {
		file += "<" + tag + ">";
		if (newLine) file += "\n";
	}
	
	public void endTag(String tag) {
		// Every closing tag ends its line.
		file += "</" + tag + ">\n";
	}
	
	public void addText(String text) {
		file += text;
	}
	
	public void addTagWithText(String tag, String text) {
		this.startTag(tag, false);
		this.addText(text);
		this.endTag(tag);
	}


}
