package app.packet;

/**
 * The same layout as ThreeStringRecord, sent with another command code.
 */
public class ThreeStringRecordCopy extends ThreeStringRecord {
}
