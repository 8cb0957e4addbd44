/*
 * Replacement for the saxrssreader library, which is not served: fetches an RSS 2.0 feed and
 * reads its items with SAX.
 */
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        InputStream in = url.openStream();
        try {
            RssHandler handler = new RssHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return handler.feed;
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
    }

    private static class RssHandler extends DefaultHandler {
        final RssFeed feed = new RssFeed();
        private RssItem item;
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            text.setLength(0);
            if (qName.equals("item")) {
                item = new RssItem();
            } else if (item != null && item.image == null && attributes.getValue("url") != null
                    && (qName.equals("enclosure") || qName.equals("media:content"))) {
                item.image = attributes.getValue("url");
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Elements outside an item, such as the channel's own title, link and description, are
            // dropped in this stub, while the library's RssFeed also keeps these channel fields
            // for its getters.
            if (item == null) {
                return;
            }
            String value = text.toString().trim();
            if (qName.equals("item")) {
                feed.rssItems.add(item);
                item = null;
            } else if (qName.equals("title")) {
                item.title = value;
            } else if (qName.equals("link")) {
                item.link = value;
            } else if (qName.equals("description")) {
                item.description = value;
            } else if (qName.equals("pubDate")) {
                try {
                    item.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(value);
                } catch (ParseException e) {
                    item.pubDate = null;
                }
            }
        }
    }
}
