/*
 * String and thread helpers: splitting and cutting text at a separator, sleeping, and integer
 * percentages.
 */
package unnamed;

import java.util.Vector;

public class Utils
{
    public static void splitInto(String text, char separator, Vector parts)
    {
        // Empty pieces between separators are kept, but a trailing empty piece is dropped: "a,,b,"
        // gives a, empty, b, and an empty text gives no pieces.
        parts.removeAllElements();
        int i = 0;
        while (true)
        {
            int j = text.indexOf(separator, i);
            if (j == -1)
                break;
            parts.addElement(text.substring(i, j));
            i = j + 1;
        }
        if (i < text.length())
            parts.addElement(text.substring(i));
    }

    public static String substringBefore(String text, char separator)
    {
        int i = text.indexOf(separator);
        // With no separator the whole text is returned; "k=v" gives k.
        if (i < 0)
            return text.substring(0);
        return (i == 0) ? "" : text.substring(0, i);
    }

    public static String substringAfter(String text, char separator)
    {
        int i = text.indexOf(separator);
        if (i < 0)
            return text.substring(0);
        // A separator at the very end gives an empty string; "k=v" gives v.
        return (i == text.length() - 1) ? "" : text.substring(i + 1);
    }

    public static void sleep( long millis )
    {
        try
        {
            // An interrupt only prints the stack trace and ends the sleep early.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public static int percent( int value, int total )
    {
        if (total == 0) {
            return 100;
        }
        int k;
        // Multiplies in long so that 100 * value cannot overflow int. percent(3, 4) is 75, results
        // above 100 are capped, and a total of 0 returns 100.
        return ((k = (int)(100L * value / total)) > 100) ? 100 : k;
    }
}
