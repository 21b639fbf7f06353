// Stand-in for the saxrssreader: reads an RSS 2.0 feed with the platform's SAX parser.
package nl.matshofman.saxrssreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssReader {
	public static RssFeed read(URL url) throws SAXException, IOException {
		final RssFeed feed = new RssFeed();
		DefaultHandler handler = new DefaultHandler() {
			RssItem item;
			StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String local, String qname, Attributes atts) {
				text.setLength(0);
				if (qname.equals("item"))
					item = new RssItem();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			// Keeps only an item's title, link, pubDate and description and drops channel-level
			// elements, while the library also fills the channel's own fields, such as its title.
			@Override
			public void endElement(String uri, String local, String qname) {
				String s = text.toString().trim();
				if (item == null)
					return;
				if (qname.equals("item")) {
					feed.items.add(item);
					item = null;
				} else if (qname.equals("title"))
					item.title = s;
				else if (qname.equals("link"))
					item.link = s;
				else if (qname.equals("pubDate"))
					item.pubDate = s;
				else if (qname.equals("description"))
					item.description = s;
			}
		};
		InputStream in = url.openStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			in.close();
		}
		return feed;
	}
}
