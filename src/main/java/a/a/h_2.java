package a.a;

/**
 * The engine's boolean: sent as its index.
 */
public enum h_2 {
    TUP_FALSE(0), TUP_TRUE(1);

    private final int index;

    h_2(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return String.valueOf(index);
    }
}
