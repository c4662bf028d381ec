package unnamed;

/**
 * An object that drops what it holds. CLDC has no java.io.Closeable, so the project keeps its own.
 */
public interface Closeable
{
    public void close();
}
