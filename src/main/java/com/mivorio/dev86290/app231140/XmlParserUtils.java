package com.mivorio.dev86290.app231140;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
	/**
	 * Reads the text of the current element and moves the parser to the
	 * next tag if it is not already on an end tag.
	 * 
	 * @param parser The source.
	 * 
	 * @return The retrieved text.
	 * @throws XmlPullParserException if the tag is not of type START_TAG
	 * @throws IOException if an IO error occurred.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
    	// nextText requires a START_TAG and normally leaves the parser on that element's END_TAG.
    	String result = parser.nextText();
    	// nextTag runs only if the parser stopped somewhere other than an END_TAG.
    	if (parser.getEventType() != XmlPullParser.END_TAG) {
    		parser.nextTag();
    	}
    	return result;
    }

	/**
	 * Returns the value of an attribute of the current tag.
	 * The parser will not advance.
	 * 
	 * @param parser The parser. 
	 * @param attribute The name of the attribute.
	 * 
	 * @return The value, or an empty string if it is not found.
	 */
	public static String readAttribute(XmlPullParser parser, String attribute) {
		String result = "";
		// A null or empty name returns "" without touching the parser.
		if (attribute == null || "".equals(attribute)) {
			return result;
		}
		
        int attCount = parser.getAttributeCount();
        for (int i = 0; i < attCount; i++) {
        	String name = parser.getAttributeName(i);
        	// Names match without regard to case, and the first match wins when a name repeats.
        	if (attribute.equalsIgnoreCase(name)) {
        		return parser.getAttributeValue(i);
        	}
        }
        return result;
	}

}
