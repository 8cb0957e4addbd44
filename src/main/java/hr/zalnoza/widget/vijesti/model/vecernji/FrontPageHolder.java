/*
 * Holds a parsed front page: the article list (kept in the field named snake), a timeline, the
 * drawer sections and a breaking-template flag.
 */
package hr.zalnoza.widget.vijesti.model.vecernji;

import java.util.ArrayList;

public class FrontPageHolder {
	
	private ArrayList<ArticleDetails> snake;
	private FrontPageTimeline timeline;
	private int drawerPosition;
	private ArrayList<Section> sections;
	private boolean is_breaking_template;

	public ArrayList<ArticleDetails> getArticles() {
		return snake;
	}

	public void setArticles(ArrayList<ArticleDetails> snake) {
		this.snake = snake;
	}

	public FrontPageTimeline getTimeline() {
		return timeline;
	}

	public void setTimeline(FrontPageTimeline timeline) {
		this.timeline = timeline;
	}

	public ArrayList<Section> getDrawerSections() {
		return sections;
	}

	public void setDrawerSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	/**
	 * Returns a 1-based position of the section whose id matches, so 0 can mean "not found". For
	 * example, with section ids [5, 9], id 9 gives 2 and id 7 gives 0.
	 */
	public int getDrawerPosition(int section) {
		for(int i=0;i<sections.size();i++) {
			if (sections.get(i).getId() == section)
				return i+1;
		}
		return 0;
	}

	public boolean isBreakingTemplate() {
		return is_breaking_template;
	}
}
