package hr.zalnoza.widget.vijesti.model.vecernji;

/**
 * The front page's timeline; none of its fields are read.
 */
public class FrontPageTimeline {
}
