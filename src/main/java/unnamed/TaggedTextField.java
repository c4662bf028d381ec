/*
 * TextField that also carries a caller-supplied tag string, taken from the first constructor
 * argument.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class TaggedTextField extends TextField
{
    public String tag;

    public TaggedTextField( String id, String title, String defVal, int maxLen, int type )
    {
        super( title, defVal, maxLen, type );
        tag = id;
    }
}
