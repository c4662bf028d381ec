package unnamed;

/**
 * An object kept in ObjectStorage or a list that is released when it is replaced or removed.
 */
public interface Disposable
{
    public void release();
}
