package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One record of a list or a form: a label (key 10), a command (14), an input (15) or a selector
 * (17). A record is the key byte, a big-endian u16 length and that many bytes of attribute records,
 * which fill these fields:
 *
 * <pre>
 * name type field
 * 5    4    text     label text, command name, input title, or a selector's "shown:value"
 * 6    4    label    field name: a form input's tag, shown before the text in a list
 * 7    2    kind     command kind: 0 OK, anything else CANCEL
 * 8    2    flags    input constraint: 2 password, 3 numeric
 * 9    8    data     the code the item runs
 * 11   4    lines    a selector's options, "shown:value" lines separated by '\n'
 * 12   2    state    the item's code on the stat page
 * 13   2    visible  nonzero: the page goes back after the item ran
 * 14   2    x        where a sub-page host draws its own item
 * 15   2    y
 * 87   4    hint    hint shown in the status line while the item is selected
 * </pre>
 */
public class ViewItem extends BaseEventHandler
{
    public byte type;
    public int index = -1;
    public int id = -1;
    public String text;
    public String label;
    public int kind;
    public int flags;
    public byte[] data;
    public Vector lines;
    public boolean visible;
    public int x;
    public int y;
    public String hint;

    /**
     * Reads the record whose length starts at offset into target (a ViewItem, a list for its own
     * key-16 record, or null to skip). Returns the bytes after the key byte, or -1 when the record
     * runs past the data or its attributes cannot be read.
     */
    public static short readItem( byte key, byte[] data, int offset, MessageHandler target, int index )
    {
        if( offset + 2 > data.length )
        {
            return -1;
        }
        int end = offset + 2 + ( ( data[offset] & 0xff ) << 8 | data[offset + 1] & 0xff );
        if( end > data.length )
        {
            return -1;
        }
        if( target instanceof ViewItem )
        {
            ViewItem item = ( ViewItem )target;
            item.type = key;
            item.index = index;
            item.id = index;
        }
        try
        {
            if( target != null && !VMTask.runOn( target, data, offset + 2, end ) )
            {
                return -1;
            }
        }
        catch( RuntimeException e )
        {
            return -1;
        }
        return ( short )( end - offset );
    }

    /**
     * Inputs and selectors carry values, so a list keeps them as its elements.
     */
    public static boolean matchesKind( ItemList list, int index, byte key )
    {
        return key == 15 || key == 17;
    }

    public boolean matches( ItemList list )
    {
        return matchesKind( list, index, type );
    }

    /**
     * Runs the item's code with params as the pending arguments.
     */
    public void run( String params )
    {
        if( data == null )
        {
            return;
        }
        VMTask vm = VMTask.getInstance();
        vm.reset();
        vm.parseCode( data, 0, data.length, params );
        vm.finish();
    }

    /**
     * Draws the item in the page's colour for selected; x -1 draws it at its own position.
     */
    public void paintItem( Graphics g, int selected, ItemList page, int x, int y )
    {
        if( x == -1 )
        {
            x = this.x;
            y = this.y;
        }
        String shown = text == null ? "" : text;
        if( label != null && label.length() > 0 )
        {
            shown = label + " " + shown;
        }
        paintText( g, shown, selected, page, x, y );
    }

    /**
     * Draws the shown part of an option, the text before ':'.
     */
    public static void paintText( Graphics g, String text, int selected, ItemList page, int x, int y )
    {
        g.setColor( page.getColor( selected ) );
        g.drawString( Utils.substringBefore( text, ':' ), x, y, Graphics.TOP | Graphics.LEFT );
    }

    public boolean handleValue( byte name, int value )
    {
        switch( name )
        {
        case 7:
            kind = value;
            break;
        case 8:
            flags = value;
            break;
        case 12:
            state = value;
            break;
        case 13:
            visible = value != 0;
            break;
        case 14:
            x = value;
            break;
        case 15:
            y = value;
            break;
        default:
            return false;
        }
        return true;
    }

    public boolean handleMessage( byte type, byte name, Object value )
    {
        switch( name )
        {
        case 5:
            text = ( String )value;
            break;
        case 6:
            label = ( String )value;
            break;
        case 9:
            data = ( byte[] )value;
            break;
        case 11:
            lines = new Vector();
            Utils.splitInto( ( String )value, '\n', lines );
            break;
        case 87:
            hint = ( String )value;
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Clears every field, so one item can be reused for the next record. The lines are dropped, not
     * emptied, since a nested page may still show them.
     */
    public void release()
    {
        type = 0;
        index = -1;
        id = -1;
        text = null;
        label = null;
        kind = 0;
        flags = 0;
        data = null;
        lines = null;
        state = 0;
        visible = false;
        x = 0;
        y = 0;
        hint = null;
    }
}
