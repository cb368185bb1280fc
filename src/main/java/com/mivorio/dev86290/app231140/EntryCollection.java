package com.mivorio.dev86290.app231140;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The entries of an RSS feed, in feed order.
 */
final class EntryCollection {
	static final String COLUMN_ID = "_id";
	static final String COLUMN_TITLE = "title";
	static final String COLUMN_SUBTITLE = "subtitle";
	static final String COLUMN_URL = "url";
	static final String COLUMN_IMAGE_URL = "imageUrl";
	/** Media RSS (its URI appears with and without the closing slash). */
	static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss";

	final List entries = new ArrayList();

	ListEntry addEntry() {
		ListEntry entry = new ListEntry(this);
		entries.add(entry);
		return entry;
	}

	int size() {
		return entries.size();
	}

	ListEntry get(int position) {
		return (ListEntry) entries.get(position);
	}

	/**
	 * A cursor over the entries; the row id is the entry's position.
	 */
	Cursor toCursor() {
		MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_ID, COLUMN_TITLE, COLUMN_SUBTITLE, COLUMN_URL, COLUMN_IMAGE_URL });
		for (int i = 0; i < entries.size(); i++) {
			ListEntry entry = get(i);
			cursor.addRow(new Object[] { Integer.valueOf(i), entry.title, entry.subtitle, entry.url, entry.imageUrl });
		}
		return cursor;
	}

	/**
	 * Reads the items of an RSS feed: title, link, description and the photo's URL, taken from
	 * media:content, else media:thumbnail, else the enclosure. Relative links resolve against
	 * feedUrl.
	 */
	static EntryCollection parse(InputStream in, String feedUrl) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		EntryCollection collection = new EntryCollection();
		ListEntry entry = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// The parser processes namespaces: media:content is "content" in the Media RSS
				// namespace, and RSS's own elements have none.
				String namespace = parser.getNamespace();
				boolean media = namespace != null && namespace.startsWith(MEDIA_NAMESPACE);
				boolean plain = namespace == null || namespace.length() == 0;
				if (plain && "item".equalsIgnoreCase(name)) {
					entry = collection.addEntry();
				} else if (entry != null) {
					if (plain && "title".equalsIgnoreCase(name)) {
						entry.title = XmlParserUtils.readText(parser);
					} else if (plain && "link".equalsIgnoreCase(name)) {
						entry.url = UrlUtils.resolveUrl(XmlParserUtils.readText(parser).trim(), feedUrl);
					} else if (plain && "description".equalsIgnoreCase(name)) {
						entry.subtitle = XmlParserUtils.readText(parser);
					} else if ((media && "content".equalsIgnoreCase(name))
							|| (entry.imageUrl.length() == 0
								&& ((media && "thumbnail".equalsIgnoreCase(name)) || (plain && "enclosure".equalsIgnoreCase(name))))) {
						entry.imageUrl = UrlUtils.resolveUrl(XmlParserUtils.readAttribute(parser, "url"), feedUrl);
					}
				}
			} else if (event == XmlPullParser.END_TAG && "item".equalsIgnoreCase(parser.getName())) {
				entry = null;
			}
			event = parser.next();
		}
		return collection;
	}
}
