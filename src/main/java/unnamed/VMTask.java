/*
 * Decodes and runs binary commands: a 4-byte header (2-byte id, type byte, version byte) followed
 * by tagged attribute records. parseCode dispatches on type to create an object, delete one, apply
 * attributes to a target, or pass arguments to a target's handleArgs. Targets are found by id
 * under p_parent, the current scene, except id -2, which is the AppMidlet singleton. getInstance
 * keeps one task per thread. parseRange wraps a single command in reset and finish, which bind
 * p_parent to the current canvas scene and afterwards hand a scene with pending items back to the
 * canvas. The static read helpers decode big-endian values and report the bytes they consume
 * through sCounts[0].
 */
package unnamed;

import com.vellavik.game.app.AppMidlet;

import java.util.Hashtable;
import java.util.Vector;

public class VMTask
{
    public static final Boolean TRUE_VALUE = new Boolean( true );
    public static final Boolean FALSE_VALUE = new Boolean( false );

    /**
     * 标志位，第0位置位后runAll不再执行后续指令
     */
    public int	   flags;
    /**
     * 当前处理的对象结点
     */
    public BattleScene p_parent = null;
    public Vector items;
    /**
     * Reused argument buffer; invokeMethod nulls the filled slots after each call.
     */
    private Object[] args = new Object[5];
    /**
     * Keyed by Thread; getInstance adds one entry for each calling thread.
     */
    private static Hashtable singleMap = new Hashtable( 2 );

    public VMTask()
    {
        items = new Vector();
    }

    public void setFlag( int id )
    {
        // Sets bit id of flags; bit 0 stops runAll.
        flags |= 1 << id;
    }

    public boolean hasFlag( int id )
    {
        if( ( 1 << id & flags ) != 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static VMTask getInstance()
    {
        // Each thread gets its own task, so p_parent and flags are kept per thread.
        VMTask task = ( VMTask )singleMap.get( Thread.currentThread() );
        if( task == null )
        {
            task = new VMTask();
            singleMap.put( Thread.currentThread(), task );
        }
        return task;
    }

    public Object parseBytes( byte[] data )
    {
        // Parses the whole array as one command.
        return parseRange( data, 0, data.length );
    }

    /**
     * 解析并执行整个字节数组中的一条指令，执行前后重置状态
     * 
     * @param data byte[]
     * @return Object data为null时返回null，否则返回指令的执行结果
     */
    public Object parseRange( byte[] data, int offset, int length )
    {
        if( data == null )
        {
            return null;
        }
        // reset binds p_parent and clears flags before the command; finish may hand the scene to
        // the canvas afterwards.
        reset();
        Object ret = parseCommand( data, offset, length );
        finish();
        return ret;
    }

    /**
     * 运行指令集
     * 
     * @param cmds byte[][]
     */
    public void runAll(byte[][] cmds)
    {
        // Flag 0 set beforehand skips everything. It is checked again after each command, so a
        // command that sets it stops the rest. runAll neither resets nor finishes, so it uses
        // whatever p_parent the task already has.
        if( hasFlag( 0 ) )
        {
            return;
        }

        for( int i = 0; i < cmds.length; i++ )
        {
            parseCommand( cmds[i], 0, cmds[i].length );
            if( hasFlag( 0 ) )
            {
                break;
            }
        }
    }

    public Object parseCommand( byte[] cmd, int offset, int length )
    {
        // params stays null; only invokeMethod passes it on.
        return parseCode( cmd, offset, length, null );
    }

    /**
     * 解析一条指令：2字节id+1字节类型+1字节版本，之后为参数数据
     * 
     * @param cmd byte[]
     * @param offset int
     * @param length int
     * @return Object 执行结果，失败时返回FALSE_VALUE
     */
    public Object parseCode( byte[] cmd, int offset, int length,
            String params )
    {
        // Every failure, including a header too short to read, is caught below and becomes
        // FALSE_VALUE.
        Object ret = FALSE_VALUE;
        try
        {
            if( cmd.length == 0 )
            {
                return ret;
            }

            int end = offset + length;
            // The id is a signed big-endian 16-bit value: bytes FF 7C give -132.
            short id = ( short )( cmd[offset] << 8 | 0xff & cmd[offset + 1] );
            byte type = cmd[offset + 2];
            byte version = cmd[offset + 3];
            // offset now points at the argument data, while end stays the absolute end.
            offset += 4;

            switch( type )
            {
            case 1:
                // 增加op
                ret = createOp( id, version, cmd, offset, end );
                if( ret == null )
                {
                    ret = FALSE_VALUE;
                }
                break;

            case 2:
                // 删除op
                ret = deleteOp( id, version );
                break;

            case 3:
                // 运行op
                ret = runOnTarget( id, cmd, offset, end ) ? TRUE_VALUE : FALSE_VALUE;
                break;
            // Any other type code is passed to invokeMethod as its argc.
            default:
                // 响应窗口对象处理
                ret = invokeMethod( id, type, cmd, offset, end, params ) ? TRUE_VALUE : FALSE_VALUE;
                break;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            Log.logError( "VMTask.parseCode:" + e.toString() + " cmd=" +
                Log.bytesToString( cmd, offset - 4, length + 4 ) );
            ret = FALSE_VALUE;
        }
        return ret;
    }

    /**
     * 构造新的PacketHandler对象
     * 
     * @param left byte[]
     * @param offset int
     * @param end int 数据结束位置
     * @return PacketHandler
     */
    public Object createOp( short inst, byte version,
            byte[] left, int offset, int end ) throws Exception
    {
        // The version selects the class. Version 1 reads a further 2-byte primitive code and moves
        // offset past it before load.
        PacketHandler op = null;
        switch( version )
        {
        case 7:
            op = new BaseRoomStub();
            break;

        case 1:
            int primitive = left[offset] << 8 | 0xff & left[offset + 1];
            offset += 2;
            switch( primitive )
            {
            case 0:
                op = new ImageShape();
                break;
            case 1:
                op = new RectShape();
                break;
            case 2:
                op = new PolylineItem();
                break;
            case 3:
                op = new TiledImage();
                break;
            case 5:
                op = new ColorBox();
                break;
            case 6:
                op = new RegionSprite();
                break;
            default:
                break;
            }
            break;

        case 5:
            op = new VisibleSprite();
            break;

        case 4:
            op = new BattleScene();
            break;

        case 6:
            op = new ItemSlot();
            break;

        case 8:
        case 26:
            // Id -132 with version 8 or 26 gets StatAllocator; every other id gets NavigationPage.
            if( inst != -132 )
            {
                op = new NavigationPage();
            }
            else
            {
                op = new StatAllocator();
            }
            break;

        case 9:
            op = new FormScreen();
            break;

        case 3:
            op = new Combat();
            break;

        case 12:
            op = new SpecialActor();
            break;

        case 24:
            op = new BattleWaitScreen();
            break;

        case 22:
            op = new NavigationPage();
            break;

        case 25:
            op = new OptionsForm();
            break;

        case 28:
            op = new NotificationPanel();
            break;

        case 2:
            op = new Animation();
            break;

        case 14:
            op = new ElementHolder();
            break;

        case 23:
            op = new RegisterScreen();
            break;

        default:
            break;
        }
        // An unknown version or primitive is logged and yields null, which parseCode turns into
        // FALSE_VALUE.
        if( op == null )
        {
            Log.logError( "newOp:cannot found class for type:"
                + version + " id=" + inst );
            return null;
        }
        try
        {
            // A load that returns false discards the object, closing it first when it is
            // Closeable.
            if( !op.load( inst, version, left, offset, end ) )
            {
                if( op instanceof Closeable )
                {
                    ( ( Closeable )op ).close();
                }
                op = null;
            }
            else
            {
                BattleScene parent = null;
                // A ViewNode installs under the current scene; anything else installs with a null
                // parent.
                if( op instanceof ViewNode )
                {
                    parent = p_parent;
                }
                op.install( inst, parent );
                // A new BattleScene becomes p_parent, so later commands of this task look up ids
                // and attach nodes under it.
                if( op instanceof BattleScene )
                {
                    p_parent = ( BattleScene )op;
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            // Rethrown with the cause's text; parseCode logs it and returns FALSE_VALUE.
            throw new Exception( "newOp:" + e.toString() );
        }
        return op;
    }

    public boolean runOnTarget( short id, byte[] dsts, int offset, int end )
    {
        // Each attribute record goes to the target's handleValue or handleMessage. false means no
        // target was found or a record was truncated.
        MessageHandler handler = findTarget( id );

        if( handler == null )
        {
            return false;
        }
        return runOn( handler, dsts, offset, end );
    }

    /**
     * 将参数解析后交给指定id的对象处理
     * 
     * @param dsts byte[]
     * @return boolean
     */
    public boolean invokeMethod( short id, byte argc, byte[] dsts, int offset, int end, String params )
    {
        // The target must resolve first, even for the special case below.
        MessageHandler handler = findTarget( id );

        if( handler == null )
        {
            return false;
        }

        // Id -2 with code 15 hands the entire command array, header included, to PacketCache
        // instead of parsing arguments.
        if( id == -2 && argc == 15 )
        {
            PacketCache.store( dsts, true, null );
            return true;
        }

        // -1 means a truncated record, and then the handler is never called.
        int argl = readArgs( args, dsts, offset, end );
        if( argl < 0 )
        {
            return false;
        }

        boolean handled;
        // AppMidlet holds the form's parameters during the call, and drops them afterwards.
        if( handler instanceof AppMidlet )
        {
            ( ( AppMidlet )handler ).setPendingArgs( params );
        }
        // Handler-specific type code, the argument values, and how many slots were filled.
        handled = handler.handleArgs( argc, args, argl );
        if( handler instanceof AppMidlet )
        {
            ( ( AppMidlet )handler ).setPendingArgs( null );
        }

        // Clearing the filled slots releases argument references between calls.
        for( int i = 0; i < argl; i++ )
        {
            args[i] = null;
        }

        return handled;
    }

    private MessageHandler findTarget( short id )
    {
        MessageHandler target;
        // Id -2 always means the AppMidlet singleton. Any other id is looked up under p_parent,
        // and with no scene there is no target.
        switch( id )
        {
        case -2:
            target = AppMidlet.getInstance();
            break;
        default:
            if( p_parent == null )
            {
                target = null;
            }
            else
            {
                target = p_parent.findById( id );
            }
            break;
        }
        return target;
    }

    public static boolean runOn( MessageHandler widget, byte[] raw, int offset, int end )
    {
        // Only a truncated record (-1) counts as failure.
        return invokeAttributes( raw, offset, end, widget, null ) >= 0;
    }

    public static int readArgs( Object[] ret,
        byte[] data, int offset, int end )
    {
        // Collects values into ret instead of dispatching them, and returns how many were stored.
        return invokeAttributes( data, offset, end, null, ret );
    }

    private static int invokeAttributes( byte[] data, int offset, int end,
        MessageHandler handler, Object[] ret )
    {
        int valueInt;
        Object valueObj;
        // One-element out-parameter that the read helpers fill with the bytes they consumed.
        int[] sCounts = new int[1];
        byte type, name;
        int argc = 0;
        // Each record is a type byte, a name byte, then a value encoded by type. A record that
        // ends right after its type or its name returns -1.
        while( offset < end )
        {
            type = data[offset++];
            if( offset >= end )
            {
                return -1;
            }
            name = data[offset++];
            if( offset >= end )
            {
                return -1;
            }
            valueInt = 0;
            valueObj = null;
            boolean parsed = true;
            try
            {
                // Types: 2 short, 12 int, 4 UTF-8 string, 6 short array, 8 byte array, 10 list of
                // byte arrays. Length prefixes are unsigned 16-bit.
                switch( type )
                {
                case 10:
                    valueObj = VMTask.readByteArrays( data, offset, end, sCounts );
                    break;
                case 4:
                    valueObj = VMTask.readString( data, offset, end, sCounts );
                    break;
                case 12:
                    valueInt = VMTask.readInt( data, offset, end, sCounts );
                    break;
                case 6:
                    valueObj = VMTask.readShortArray( data, offset, end, sCounts );
                    break;
                case 8:
                    valueObj = VMTask.readBytes( data, offset, end, sCounts );
                    break;
                case 2:
                    valueInt = VMTask.readShort( data, offset, end, sCounts );
                    break;
                default:
                    // An unknown type is not counted, and offset does not move past any value
                    // bytes.
                    parsed = false;
                    break;
                }

                if( parsed )
                {
                    offset += sCounts[0];
                    if( handler != null )
                    {
                        // Short and int values go to handleValue; object values go to
                        // handleMessage together with their type code.
                        if( valueObj == null )
                        {
                            handler.handleValue( name, valueInt );
                        }
                        else
                        {
                            handler.handleMessage( type, name, valueObj );
                        }
                    }
                    else
                    {
                        if( valueObj == null )
                        {
                            // In argument mode, ints are boxed so that every value fits the
                            // Object[].
                            valueObj = new Integer( valueInt );
                        }
                        ret[argc] = valueObj;
                    }
                    argc++;
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
                // Read errors are rethrown unchecked with the record's type, name and receiver
                // class. Inside parseCode they become FALSE_VALUE.
                throw new ArithmeticException( "invokeAttribute:" + e.toString() +
                    ":object class=" + ( handler != null ? handler.getClass().getName() : "function_args" ) +
                    " attrName=" + name + " attrType=" + type );
            }
        }

        return argc;
    }

    public Boolean deleteOp( short id, byte version )
        throws Exception
    {
        Closeable op = null;
        try
        {
            // Versions 1, 2 and 14 are removed from ObjectStorage; every other version is marked
            // deleted in the current scene.
            switch( version )
            {
            case 1:
            case 2:
            case 14:
                ObjectStorage.removeObject( id );
                break;
            default:
                p_parent.markDeletedById( id );
                break;
            }

            if( op != null )
            {
                op.close();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new Exception( "deleteOp:" + e.toString() );
        }

        return TRUE_VALUE;
    }

    public void reset()
    {
        // The current canvas's scene becomes the lookup root for this task.
        p_parent = GameHelper.getCurrentCanvas().currentSession;
        flags = 0;
    }

    public void finish()
    {
        flags = 0;
        if( p_parent == null )
        {
            return;
        }

        // Only a scene with pending items or removals is handed to the canvas, which applies
        // them on its own thread; otherwise the reference stays for the next use. System.gc is
        // only a hint.
        if( p_parent.hasItems() )
        {
            GameHelper.getCurrentCanvas().setPendingSession( p_parent );
            p_parent = null;
        }
        System.gc();
    }

    public static short readShort( byte[] data, int offset, int end, int[] sCounts )
    {
        // 包长度不足
        if( end - offset < 2 )
            throw new IndexOutOfBoundsException();

        // Signed: 80 00 reads -32768.
        short len = ( short )( data[offset] << 8 | 0xff & data[offset + 1] );
        sCounts[0] = 2;
        return len;
    }

    public static int readUShort( byte[] data, int offset, int end, int[] sCounts )
    {
        // 包长度不足
        if( end - offset < 2 )
            throw new IndexOutOfBoundsException();

        // Masking the high byte keeps the range 0..65535: FF FF is 65535, where readShort gives
        // -1.
        int len = ( 0xff & data[offset] ) << 8 | 0xff & data[offset + 1];
        sCounts[0] = 2;
        return len;
    }

    public static int readInt( byte[] data, int offset, int end, int[] sCounts )
    {
        int v1 = readShort( data, offset, end, sCounts );
        int v2 = readShort( data, offset + 2, end, sCounts );
        // Masking v2 keeps its sign out of the high half: 00 01 FF FF gives 65536 | 65535 =
        // 131071. The second readShort overwrote sCounts, which is why it is set to 4.
        int value = ( v1 << 16 ) | ( v2 & 0xffff );
        sCounts[0] = 4;
        return value;
    }

    public static String readString( byte[] data, int offset, int end, int[] sCounts )
    {
        String value;
        int len = readUShort( data, offset, end, sCounts );
        offset += sCounts[0];
        // len bytes must follow the 2-byte prefix; sCounts ends as 2 + len.
        if( len < 0 || end - offset < len )
        {
            throw new IndexOutOfBoundsException();
        }

        sCounts[0] += len;
        if( len == 0 )
        {
            value = new String();
        }
        else
        {
            try
            {
                value = GameHelper.bytesToString( data, offset, len, "UTF-8" );
            }
            catch( Exception e )
            {
                // 解码失败时返回“未知”
                value = "\u672a\u77e5";
            }
        }
        return value;
    }

    public static short[] readShortArray( byte[] data, int offset, int end, int[] sCounts )
    {
        // count counts shorts, so count<<1 bytes follow. A prefix of 00 03 needs 6 more bytes and
        // sets sCounts to 8.
        int count = readUShort( data, offset, end, sCounts );
        offset += sCounts[0];
        if( count < 0 || end - offset < ( count << 1 ) )
        {
            throw new IndexOutOfBoundsException();
        }

        sCounts[0] += ( count << 1 );
        return count == 0 ? new short[0] : toShortArray( data, offset, offset + ( count << 1 ) );
    }

    /**
     * 将字节数据按大端顺序转换为short数组，end为-1时取到数组末尾
     * 
     * @param data byte[]
     * @return short[]
     */
    public static short[] toShortArray( byte[] data, int offset, int end )
    {
        if( end == -1 )
            end = data.length;
        // An odd byte count drops the last byte.
        short[] ret = new short[( end - offset ) >> 1];
        for( int i = 0, backidx = offset; i < ret.length; i++, backidx += 2 )
        {
            ret[i] = ( short )( data[backidx] << 8 | 0xff & data[backidx + 1] );
        }
        return ret;
    }

    public static byte[] readBytes( byte[] left, int offset, int end, int[] sCounts )
    {
        // sCounts ends as 2 + len, the prefix plus the copied bytes.
        int len = readUShort( left, offset, end, sCounts );
        offset += sCounts[0];
        if( len < 0 )
        {
            throw new IndexOutOfBoundsException();
        }
        else if( end - offset < len )
        {
            throw new IndexOutOfBoundsException();
        }
        sCounts[0] += len;
        if( len == 0 )
        {
            return new byte[0];
        }
        byte[] value = new byte[len];
        System.arraycopy( left, offset, value, 0, len );
        return value;
    }

    public static byte[][] readByteArrays( byte[] data, int offset, int end, int[] sCounts )
    {
        // bak lets sCounts report the total across the count prefix and every element. Count 2
        // with elements of 3 and 1 bytes consumes 2+(2+3)+(2+1) = 10.
        int bak = offset;
        int count = readUShort( data, offset, end, sCounts );
        offset += sCounts[0];
        byte[][] value = new byte[count][];
        for( int i = 0; i < value.length; i++ )
        {
            // Each element is a readBytes record; a truncated element throws from there.
            value[i] = readBytes( data, offset, end, sCounts );
            offset += sCounts[0];
        }
        sCounts[0] = offset - bak;
        return value;
    }
}
