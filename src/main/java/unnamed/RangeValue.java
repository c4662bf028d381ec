package unnamed;

public class RangeValue implements Closeable {

    public ViewNode source;
    private int fixedMin;
    private int fixedMax;

    public void setSource(ViewNode node) {
        this.source = node;
    }

    public void setFixed(int min, int max) {
        this.fixedMin = min;
        this.fixedMax = max;
    }

    /**
     * With a source, its override wins unless it is Integer.MIN_VALUE, meaning none. Without a
     * source, the fixed bound applies.
     */
    public int getMin() {
        if (source != null) {
            int override = source.getPrimaryX();
            return override != Integer.MIN_VALUE ? override : source.getX();
        }
        return fixedMin;
    }

    public int getMax() {
        if (source != null) {
            int override = source.getPrimaryY();
            return override != Integer.MIN_VALUE ? override : source.getY();
        }
        return fixedMax;
    }

    /**
     * Afterwards, getMin and getMax return the fixed bounds.
     */
    public void close() {
        this.source = null;
    }
}
