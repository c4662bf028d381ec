package unnamed;

import java.util.Vector;

public class Utils
{
    public static void splitInto(String paramString, char paramChar, Vector paramVector)
    {
        paramVector.removeAllElements();
        int i = 0;
        while (true)
        {
            int j = paramString.indexOf(paramChar, i);
            if (j == -1)
                break;
            paramVector.addElement(paramString.substring(i, j));
            i = j + 1;
        }
        if (i < paramString.length())
            paramVector.addElement(paramString.substring(i));
    }

    public static String substringBefore(String paramString, char paramChar)
    {
        int i = paramString.indexOf(paramChar);
        if (i < 0)
            return paramString.substring(0);
        return (i == 0) ? "" : paramString.substring(0, i);
    }

    public static String substringAfter(String paramString, char paramChar)
    {
        int i = paramString.indexOf(paramChar);
        if (i < 0)
            return paramString.substring(0);
        return (i == paramString.length() - 1) ? "" : paramString.substring(i + 1);
    }

    public static void sleep( long paramLong )
    {
        try
        {
            Thread.sleep(paramLong);
        }
        catch (InterruptedException localInterruptedException)
        {
            localInterruptedException.printStackTrace();
        }
    }

    public static int percent( int paramInt1, int paramInt2 )
    {
        if (paramInt2 == 0) {
            return 100;
        }
        int k;
        return ((k = (int)(100L * paramInt1 / paramInt2)) > 100) ? 100 : k;
    }
}
