/*
 * Replacement for the saxrssreader library, which is not served: one RSS item.
 */
package nl.matshofman.saxrssreader;

import java.util.Date;

public class RssItem {

    String title;
    String link;
    String description;
    Date pubDate;
    String image;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public Date getPubDate() {
        return pubDate;
    }

    /** The item's enclosure or media content URL, or null when it has none. */
    public String getImage() {
        return image;
    }
}
