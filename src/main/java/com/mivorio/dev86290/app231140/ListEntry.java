/*
 * Data for one list item: title, subtitle, link, image link and child items. The strings start
 * empty and children starts as an empty list rather than null.
 */
package com.mivorio.dev86290.app231140;

import java.util.ArrayList;
import java.util.List;

final class ListEntry {
	final EntryCollection owner;
	String title;
	String subtitle;
	String url;
	String imageUrl;
	List children;
	
	ListEntry(EntryCollection owner) {
		this.owner = owner;
		this.title = "";
		this.subtitle = "";
		this.url = "";
		this.imageUrl = "";
		this.children = new ArrayList();
	}
}
