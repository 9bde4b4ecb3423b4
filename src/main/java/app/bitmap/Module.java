package app.bitmap;

/**
 * Marker for a part registered with the image pipeline; it declares no methods.
 */
public interface Module {
}
