/*
 * A plain holder for one news item: its title, a publish Date, picture and logo URLs, the link the
 * item opens, its portal and an orderNumber. Every field starts null or zero and is set one at a
 * time through its setter; nothing here checks or derives a value. The Date is kept as passed, not
 * copied, so changing that object later changes the item.
 */
package hr.zalnoza.widget.vijesti.model.all;

import java.util.Date;

/**
 * One news item of a portal, as a widget row shows it.
 */
public class PortalContent {

	private String title;
	private Date time;
	private String image;
	private String logo;
	private String link;
	private String portal;
	private int orderNumber;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPortal(String portal) {
		this.portal = portal;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}
}
