/*
 * Holds a list of UrlCollection entries, set and read as a whole through its accessor pair.
 */
package hr.zalnoza.widget.vijesti.model.all;

import java.util.ArrayList;

public class WidgetRoot {

	ArrayList<UrlCollection> urlCollection;

	public ArrayList<UrlCollection> getUrlCollection() {
		return urlCollection;
	}

	public void setUrlCollection(ArrayList<UrlCollection> urlCollection) {
		this.urlCollection = urlCollection;
	}
}
