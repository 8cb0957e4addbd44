/*
 * A feed and logo URL pair; with no setters, values arrive only through package code or
 * reflection.
 */
package hr.zalnoza.widget.vijesti.model.all;

/**
 * One portal of the server's feed list: its feed URL and its logo.
 */
public class UrlCollection {

	String url;
	String image;

	public String getUrl() {
		return url;
	}

	public String getImage() {
		return image;
	}
}
