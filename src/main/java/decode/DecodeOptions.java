/*
 * Declares one shared DecodeOptions instance with no settings, used as the default.
 */
package decode;

public class DecodeOptions {
    public static final DecodeOptions DEFAULTS = new DecodeOptions();
}
