/*
 * Builds newline-terminated text commands for the server as TextItems, after
 * GameHelper.expandVariables has run over the whole line.
 */
package unnamed;

public class ProtocolMessages
{
    public static char lineSeparator = '\n';

    public static TextItem build(int subType, String peer, String site, int data, int data2, int data3, int data4)
    {
        StringBuffer sb = new StringBuffer();
        // subType 2 sends only subtype, peer and site. Others add the client id and four numbers:
        // subtype 1 with data 5, 6, 7, 8 ends "1 peer site <client id> 5 6 7 8".
        if (subType != 2)
        {
            sb.append("kmp chinaquest ").append(subType).append(
                " ").append(peer).append(" ").append(site).append(" ").append(GameHelper.getClientId()).append(" ").append(
                data).append(" ").append(data2).append(" ").append(data3).append(" ").append(data4);
            
        }
        else
        {
            sb.append("kmp chinaquest ").append(subType).append(" ").append(peer).append(" ").append(site);
        }
        return finish(sb);
    }
    public static TextItem fromText(String text)
    {
        return finish(new StringBuffer(text));
    }
    private static TextItem finish(StringBuffer sb)
    {
        sb.append("\n");
        String text = GameHelper.expandVariables(sb.toString());
        return new TextItem(text, false);
    }
}
