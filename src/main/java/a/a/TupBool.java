package a.a;

/**
 * The engine's boolean: sent as its index.
 */
public enum TupBool {
    TUP_FALSE(0), TUP_TRUE(1);

    private final int index;

    TupBool(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Prints the index, so TUP_TRUE reads as "1".
     */
    @Override
    public String toString() {
        return String.valueOf(index);
    }
}
