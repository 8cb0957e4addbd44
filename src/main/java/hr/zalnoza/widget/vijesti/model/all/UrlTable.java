/*
 * One row of the stored portal list: its feed url, a title, a logo, an orderNumber that places it
 * among the rows, and show. Every field has a plain getter and setter and no checks, so any order
 * number or null string is kept as given.
 */
package hr.zalnoza.widget.vijesti.model.all;

/**
 * One stored portal. Stored as JSON by Preferences, so the field names must stay.
 */
public class UrlTable {

	String url;
	String title;
	String logo;
	int orderNumber;
	boolean show;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean getShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
