/*
 * Holds the list of UrlTable entries that Preferences stores as JSON and reads back.
 */
package hr.zalnoza.widget.vijesti.model.all;

import java.util.ArrayList;

public class PortalList {

	ArrayList<UrlTable> urlTable;

	public ArrayList<UrlTable> getUrlTable() {
		return urlTable;
	}

	public void setUrlTable(ArrayList<UrlTable> urlTable) {
		this.urlTable = urlTable;
	}
}
