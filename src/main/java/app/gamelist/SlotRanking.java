/*
 * Ranks server addresses by the sum of their recorded login times. Slots start at 0, so an address
 * with no record yet sums to 0 and sorts first.
 */
package app.gamelist;

/**
 * A server address with its last SLOT_COUNT login times, newest first. Sorting puts the smallest
 * sum of times first.
 */
public class SlotRanking implements Comparable<SlotRanking> {
    public static final int SLOT_COUNT = 3;
    public String host = "";
    public int port = 0;
    public int[] slots = new int[SLOT_COUNT];

    private int sum() {
        int total = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            total += this.slots[slot];
        }
        return total;
    }

    @Override
    public int compareTo(SlotRanking other) {
        // Integer.compare avoids the overflow that subtracting the sums could cause. For example,
        // sums of 120 and 90 give a positive result, so the address with 90 sorts first. Equal
        // sums compare as 0.
        return Integer.compare(this.sum(), other.sum());
    }
}
