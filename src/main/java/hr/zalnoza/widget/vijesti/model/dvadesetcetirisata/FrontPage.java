/*
 * Holds the list under the JSON key snake; it stays null until something fills it.
 */
package hr.zalnoza.widget.vijesti.model.dvadesetcetirisata;

import java.util.ArrayList;

/**
 * The front page's article list.
 */
public class FrontPage {

	private ArrayList<Snake> snake;

	public ArrayList<Snake> getSnake() {
		return snake;
	}
}
