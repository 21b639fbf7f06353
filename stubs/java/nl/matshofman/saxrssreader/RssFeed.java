// Stand-in for the saxrssreader: the items of an RSS 2.0 channel.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {
	ArrayList<RssItem> items = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return items;
	}
}
