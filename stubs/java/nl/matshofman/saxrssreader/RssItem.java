// Stand-in for the saxrssreader: one RSS 2.0 item; pubDate is the feed's RFC 822 text, as the caller parses it itself.
package nl.matshofman.saxrssreader;

public class RssItem {
	String title;
	String link;
	String pubDate;
	String description;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getDescription() {
		return description;
	}
}
