package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.vellavik.game.app.AppMidlet;

/**
 * The link to the game server. One worker thread posts each queued line to the server address
 * (the MIDlet's Server-URL property, or the system property of that name) and runs the reply
 * through the VM. A line sent in wait mode 0 or 1 shows the wait screen in that mode until its
 * reply has run; mode -1 goes in the background.
 */
public class ServerConnection implements Runnable
{
    private static ServerConnection instance;
    /**
     * The parameters of the form command being run; sendText appends them.
     */
    private static String pendingArgs;

    private ItemQueue queue = new ItemQueue( ItemQueue.MODE_MULTI );
    private Thread thread;
    private String user;
    private String password;
    private String cookie;
    /**
     * Wait mode of the lines sendText sends.
     */
    private int mode = 0;
    private BattleWaitScreen screen;

    public static synchronized ServerConnection getInstance()
    {
        if( instance == null )
        {
            instance = new ServerConnection();
        }
        return instance;
    }

    public static void setPendingArgs( String args )
    {
        pendingArgs = args;
    }

    /**
     * Stops the worker once the line it sends is done.
     */
    public static synchronized void shutdown()
    {
        if( instance != null )
        {
            synchronized( instance )
            {
                instance.thread = null;
                instance.notify();
            }
        }
    }

    public void setCredentials( String user, String password )
    {
        this.user = user;
        this.password = password;
    }

    /**
     * Registers (kind 0) or logs in (kind 1) with the credentials set before.
     */
    public void connect( int kind, boolean unused1, boolean unused2 )
    {
        GameRoom room = GameHelper.getCurrentCanvas();
        send( ProtocolMessages.build( kind, user, password, room.getWidth(), room.getHeight(), 0, 0 ), 0 );
    }

    /**
     * Enters the game at site with the saved account; the wait screen waits for the battle.
     */
    public void connect( String site )
    {
        if( user == null )
        {
            setCredentials( SaveStore.readInfo( ( byte )85 ), SaveStore.readInfo( ( byte )80 ) );
        }
        send( ProtocolMessages.build( 2, user, site, 0, 0, 0, 0 ), 1 );
    }

    public void sendText( String text )
    {
        send( ProtocolMessages.fromText( pendingArgs == null ? text : text + pendingArgs ), mode );
    }

    /**
     * -1 sends the lines of sendText in the background until it is set back to 0.
     */
    public void setMode( int mode )
    {
        this.mode = mode;
    }

    /**
     * The wait screen stays after this reply, until any key closes it.
     */
    public void markClosing()
    {
        if( screen != null )
        {
            screen.closing = true;
        }
    }

    public synchronized void send( TextItem line, int waitMode )
    {
        line.index = waitMode;
        queue.add( line );
        if( thread == null )
        {
            thread = new Thread( this );
            thread.start();
        }
        notify();
    }

    private synchronized TextItem next()
    {
        while( thread == Thread.currentThread() && queue.size() == 0 )
        {
            try
            {
                wait();
            }
            catch( InterruptedException e )
            {
                return null;
            }
        }
        return thread == Thread.currentThread() ? ( TextItem )queue.pollFirst() : null;
    }

    public void run()
    {
        TextItem line;
        while( ( line = next() ) != null )
        {
            post( line );
        }
    }

    private void post( TextItem line )
    {
        screen = line.index < 0 ? null : ResourceLoader.getGameState();
        if( screen != null )
        {
            screen.setMode( line.index );
        }
        HttpConnection connection = null;
        InputStream in = null;
        try
        {
            String url = AppMidlet.getInstance().getAppProperty( "Server-URL" );
            if( url == null )
            {
                url = System.getProperty( "Server-URL" );
            }
            if( url == null )
            {
                throw new IllegalStateException( "\u672a\u8bbe\u7f6e\u670d\u52a1\u5668\u5730\u5740" );
            }
            connection = ( HttpConnection )Connector.open( url );
            connection.setRequestMethod( HttpConnection.POST );
            if( cookie != null )
            {
                connection.setRequestProperty( "Cookie", cookie );
            }
            OutputStream out = connection.openOutputStream();
            out.write( line.label.getBytes( "UTF-8" ) );
            out.close();
            if( connection.getResponseCode() != HttpConnection.HTTP_OK )
            {
                throw new IllegalStateException( "HTTP " + connection.getResponseCode() );
            }
            String session = connection.getHeaderField( "Set-Cookie" );
            if( session != null )
            {
                cookie = Utils.substringBefore( session, ';' );
            }
            in = connection.openInputStream();
            VMTask vm = VMTask.getInstance();
            vm.reset();
            NetworkClient.readResponse( in, ( int )connection.getLength(), screen, vm );
            vm.finish();
        }
        catch( Exception e )
        {
            Log.logError( "ServerConnection:" + e.toString() );
            if( screen != null )
            {
                // No battle is coming: the screen shows why, and closes on a key.
                screen.closing = true;
                screen.setMode( 0 );
                screen.setText( e instanceof IllegalStateException ? e.getMessage() : "\u8fde\u63a5\u5931\u8d25" );
            }
        }
        try
        {
            if( in != null )
            {
                in.close();
            }
            if( connection != null )
            {
                connection.close();
            }
        }
        catch( Exception e )
        {
            Log.logError( "ServerConnection.close:" + e.toString() );
        }
        if( screen != null && !screen.closing )
        {
            screen.disable();
        }
        screen = null;
    }
}
