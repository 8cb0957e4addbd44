/*
 * A read-only holder for one article; with no setters, only a parser or reflection can fill its
 * fields.
 */
package hr.zalnoza.widget.vijesti.model.vecernji;

/**
 * One front page article: image id, title, site-relative url and publish_date in seconds.
 */
public class ArticleDetails {

	private String image;
	private String title;
	private String url;
	private long publish_date;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public long getPublish_date() {
		return publish_date;
	}
}
