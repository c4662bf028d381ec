package unnamed;

/**
 * The action classes by kind. Each registered class is instantiated once to read its kind.
 */
public class TaskPool
{
    private static Class[] executors = new Class[5];

    public static void registerExecutor( Class executor )
    {
        try
        {
            int kind = ( ( ActionState )executor.newInstance() ).getKind();
            if( kind >= executors.length )
            {
                Class[] grown = new Class[kind + 1];
                System.arraycopy( executors, 0, grown, 0, executors.length );
                executors = grown;
            }
            executors[kind] = executor;
        }
        catch( Exception e )
        {
            Log.logError( "TaskPool.registerExecutor:" + e.toString() );
        }
    }

    /**
     * A new action of this kind, or null when none is registered.
     */
    public static ActionState obtain( int kind )
    {
        if( kind < 0 || kind >= executors.length || executors[kind] == null )
        {
            return null;
        }
        try
        {
            return ( ActionState )executors[kind].newInstance();
        }
        catch( Exception e )
        {
            Log.logError( "TaskPool.obtain:" + e.toString() );
            return null;
        }
    }
}
