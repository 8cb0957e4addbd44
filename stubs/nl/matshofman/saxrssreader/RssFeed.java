/*
 * Replacement for the saxrssreader library, which is not served: the items of one RSS feed.
 */
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

    final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
