/*
 * A read-only holder for a section's numeric id, zero until filled.
 */
package hr.zalnoza.widget.vijesti.model.vecernji;

/**
 * One drawer section of the front page.
 */
public class Section {

	private int id;

	public int getId() {
		return id;
	}
}
