package hr.zalnoza.widget.vijesti.model.dvadesetcetirisata;

/**
 * The section an article belongs to; none of its fields are read.
 */
public class Sections {
}
