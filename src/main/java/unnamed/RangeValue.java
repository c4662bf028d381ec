package unnamed;

public class RangeValue implements Closeable {

    public ViewNode source;
    private int fixedX;
    private int fixedY;

    public void setSource(ViewNode node) {
        this.source = node;
    }

    public void setFixed(int x, int y) {
        this.fixedX = x;
        this.fixedY = y;
    }

    /**
     * With a source, its override wins unless it is Integer.MIN_VALUE, meaning none. Without a
     * source, the fixed point applies.
     */
    public int getX() {
        if (source != null) {
            int override = source.getPrimaryX();
            return override != Integer.MIN_VALUE ? override : source.getX();
        }
        return fixedX;
    }

    public int getY() {
        if (source != null) {
            int override = source.getPrimaryY();
            return override != Integer.MIN_VALUE ? override : source.getY();
        }
        return fixedY;
    }

    /**
     * Afterwards, getX and getY return the fixed point.
     */
    public void close() {
        this.source = null;
    }
}
