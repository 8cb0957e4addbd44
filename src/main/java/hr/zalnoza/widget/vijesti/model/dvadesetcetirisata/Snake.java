/*
 * Models one article entry in a feed, with title, lead text, URL, section, publish date, comment
 * count, flags for photo, video, live and breaking news, and an image set. Every field has a
 * getter and setter, and the field names in snake case match the JSON keys they are filled from.
 * The image is stored as a full ImageVariations, but only one crop is handed out.
 */
package hr.zalnoza.widget.vijesti.model.dvadesetcetirisata;

public class Snake {

	private String article_type;
	private int comments;
	private boolean foto;
	private int id;
	private ImageVariations image;
	private String label;
	private String lead_text;
	private boolean live;
	private String publish_date;
	private Sections section;
	private String title;
	private String url;
	private boolean video;
	private boolean breaking_news;
	private String alter_title;

	public String getArticle_type() {
		return article_type;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public boolean getFoto() {
		return foto;
	}

	public void setFoto(boolean foto) {
		this.foto = foto;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Image getImage() {
		// Always returns the landscape crop, not the one chosen by getOriginalImage, and returns
		// null when no image set was stored.
		return this.image != null ? image.getLandscape() : null;
	}

	public void setImage(ImageVariations image) {
		this.image = image;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLead_text() {
		return lead_text;
	}

	public void setLead_text(String lead_text) {
		this.lead_text = lead_text;
	}

	public boolean getLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public Sections getSection() {
		return section;
	}

	public void setSection(Sections section) {
		this.section = section;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public boolean isBreaking_news() {
		return breaking_news;
	}

	public void setBreaking_news(boolean breaking_news) {
		this.breaking_news = breaking_news;
	}

	public String getAlter_title() {
		return alter_title;
	}

	public void setAlter_title(String alter_title) {
		this.alter_title = alter_title;
	}
}
