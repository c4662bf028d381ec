/*
 * Scene element with a position, label text, a table of action shapes and slots of stored command
 * bytes. Attribute records configure it. handleMessage takes object values: shape ids, text, hint,
 * and command bytes for names 48 to 64. handleValue takes integers: position, primary position, a
 * single shape, enabled and layer. Shapes resolve lazily from ObjectStorage by id, and an empty or
 * unresolved slot caches the shared NULL_SHAPE. findPart picks a shape and attaches its animation
 * handles. runAttachment replays stored bytes through the thread's VMTask, only under a Combat
 * parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ViewNode extends AnchorItem
{
    /**
     * Shared placeholder for empty or unresolved shape slots.
     */
    public static final ElementHolder NULL_SHAPE = new ElementHolder();
    public static final Integer ZERO = new Integer( 0 );

    public int originX;
    public int originY;
    public int activeIndex = -1;
    /**
     * Indexed by attribute name minus 48; setAttachment grows it on demand.
     */
    public Object[] attachments = new Object[4];
    public Integer typeTag = ZERO;
    public String text = "";
    public String label = "";
    public String hint;
    public DataItem bindings = new DataItem( this );
    public boolean enabled = false;
    public VisualScene handler;
    public short[] shapeIds;
    /**
     * Holds only the placeholder until shape ids arrive.
     */
    public ElementHolder[] shapes = {
	NULL_SHAPE
    };
    public ElementHolder currentShape;
    public int layer;
    /**
     * One half of a coordinate pair; MIN_VALUE means that half has not arrived yet.
     */
    private int pendingX = Integer.MIN_VALUE;
    private int pendingY = Integer.MIN_VALUE;

    public boolean install( short inst, Object browser )
    {
        // browser must be a VisualScene. The id becomes typeTag, and the result is whether the
        // scene accepted the node.
        VisualScene parent = ( VisualScene )browser;
        typeTag = new Integer( inst );
        return parent.insertItem( this );
    }

    public void release()
    {
        super.release();
        typeTag = ZERO;
        text = null;
        bindings = null;
        handler = null;
        releaseShapes();
        if( attachments != null )
        {
            for( int i = 0; i < attachments.length; i++ )
            {
                attachments[i] = null;
            }
            attachments = null;
        }
    }

    public void releaseShapes()
    {
        if( shapes != null )
        {
            shapes[0].reset();
            for( int i = 0; i < shapes.length; i++ )
            {
                shapes[i] = null;
            }
            shapes = null;
        }
    }

    public void setHandler( VisualScene owner )
    {
        handler = owner;
    }

    public ElementHolder getMotion()
    {
        return currentShape;
    }

    public int findPart( int index, int y )
    {
        return findPartAt( index, y, 100 );
    }

    public int findPartAt( int index, int y, int fitWidth )
    {
        // fitWidth is passed as maxRatio, with a clip length of 0.
        return findIn( index, y, 0, fitWidth, shapeAt( index ) );
    }

    private int findIn( int index, int y, int clipLength, int maxRatio, ElementHolder currentShape )
    {
        // The chosen shape is remembered for getMotion.
        this.currentShape = currentShape == null ? NULL_SHAPE : currentShape;
        Animation[] handles = currentShape.getHandles();
        if( handles.length == 0 )
        {
            // With no handles, nothing is attached and -1 is returned.
            return -1;
        }

        return attach( handles, y, clipLength, maxRatio );
    }

    public ElementHolder shapeAt( int index )
    {
        // A negative index, or any index without shapeIds, clamps to 0, and an index past
        // shapeIds gives NULL_SHAPE. Id 0 or an unresolved id caches NULL_SHAPE, so each slot is
        // looked up once.
        if( index < 0 || shapeIds == null )
        {
            index = 0;
        }
        else
        {
            if( index >= shapeIds.length )
            {
                return NULL_SHAPE;
            }
        }
        if( shapes[index] == null )
        {
            ElementHolder holder = null;
            if( shapeIds[index] != 0 )
            {
                holder = ObjectStorage.getActionDesc( shapeIds[index] );
            }
            if( holder == null )
            {
                holder = NULL_SHAPE;
            }
            shapes[index] = holder;
        }
        return shapes[index];
    }

    public boolean handleMessage( byte type, byte action, Object args )
    {
        // action is the attribute name of the record.
        switch( action )
        {
        case 1:
            // shapeIds
            shapeIds = ( short[] )args;
            // Slots other than 0 start null and are resolved lazily by shapeAt. Slot 0 keeps a
            // single shape; the placeholder is not kept, so shapeIds[0] is resolved.
            ElementHolder[] tmp = new ElementHolder[shapeIds.length + 1];
            if( shapes != null && shapes[0] != NULL_SHAPE )
            {
                tmp[0] = shapes[0];
            }
            releaseShapes();
            shapes = tmp;
            break;

        case 5:
            text = ( String )args;
            // The text also becomes the drawn label.
            setLabel( text );
            break;

        case 87:
            hint = ( String )args;
            break;

        default:
            if( action >= 48 && action <= 64 )
            {
                // Names 48 to 64 store raw command bytes for runAttachment: name 50 lands in slot
                // 2.
                setAttachment( action, ( byte[] )args );
            }
            else
                return false;
            break;
        }

        return true;
    }

    public void setSingleShape( int resourceID )
    {
        if( shapes == null )
        {
            // Slot 0 gets a fresh holder with one handle id; any other slots are kept.
            shapes = new ElementHolder[1];
        }
        shapes[0] = new ElementHolder();
        shapes[0].handleIds = new short[] {
        ( short )resourceID
        };
    }

    public boolean handleValue( byte type, int value )
    {
        // type is the attribute name of the record.
        switch( type )
        {
        case 14:
            pendingX = value;
            break;

        case 15:
            pendingY = value;
            break;

        case 18:
            super.setPrimaryX( value );
            break;

        case 19:
            super.setPrimaryY( value );
            break;

        case 44:
            setSingleShape( value );
            break;

        case 47:
            if( value == 0 )
            {
                enabled = false;
            }
            else
            {
                enabled = true;
            }
            break;

        case 103:
            layer = value;
            break;

        default:
            return false;
        }
        // 坐标的x、y都收到后再一并设置
        if( pendingX != Integer.MIN_VALUE && pendingY != Integer.MIN_VALUE )
        {
            setPosition( pendingX, pendingY );
            // Both halves reset, so the next move again needs both. A lone x waits, even while
            // other attributes arrive.
            pendingX = Integer.MIN_VALUE;
            pendingY = Integer.MIN_VALUE;
        }
        return true;
    }

    public boolean handleArgs( byte type, Object[] args, int length )
    {
        return false;
    }

    public boolean handleClick( int x, int y )
    {
        // Delegates to the owning scene, so setHandler must have been called first.
        return handler.canMoveTo( this, x, y );
    }

    public void setLabel( String label )
    {
        this.label = label;
    }

    public void drawLabel( Graphics g )
    {
        g.setColor( 0xffff00 );
        int anchor = Graphics.HCENTER | Graphics.BOTTOM;
        // The label is centered 10 to the right of posX, with its bottom 2 above posY.
        g.drawString( label, posX + 10, posY - 2, anchor );
    }

    public void paint( Graphics g )
    {
        super.paint( g );
        g.setColor( 0x00ff00 );
        // The bounds outline is drawn only while logging is on.
        if( Log.enabled )
        {
            paintBounds( g );
        }
    }

    /**
     * 运行attachment内保存的指令
     * 
     * @param offset int
     * @param parent ViewNode
     */
    public void runAttachment( int offset, ViewNode parent )
    {
        // Outside a Combat parent nothing runs.
        if( !( parent instanceof Combat ) )
        {
            return;
        }
        byte[] raw = getAttachment( offset );
        if( raw == null )
        {
            return;
        }
        VMTask task = VMTask.getInstance();
        // The bytes run as a full parseRange, which resets and finishes this thread's task state.
        task.parseBytes( raw );
    }

    public byte[] getAttachment( int index )
    {
        // Name 48 maps to slot 0; names outside the array give null.
        index -= 48;
        return ( attachments == null || index < 0 || index >= attachments.length ) ?
                null : ( byte[] )attachments[index];
    }

    public void setAttachment( int index, byte[] array )
    {
        index -= 48;
        // Names below 48 are ignored.
        if( index < 0 )
        {
            return;
        }
        int ary = attachments == null ? 0 : attachments.length;
        // Name 53 on a 4-slot array grows it to 6 slots and copies the existing entries.
        if( index >= ary )
        {
            Object[] elements = new Object[( index + 1 )];
            if( attachments != null )
            {
                System.arraycopy( attachments, 0, elements, 0, attachments.length );
            }
            attachments = elements;
        }
        attachments[index] = array;
    }
}
