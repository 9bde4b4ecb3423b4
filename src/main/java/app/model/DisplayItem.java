package app.model;

/**
 * The item a DrawableSource is asked about.
 */
public class DisplayItem {
}
