/*
 * Stat point page over six numeric items. values start as the parsed texts, index 2 is the pool of
 * free points and index 5 mirrors it. Plus and minus items move one point between the pool and a
 * stat, never taking a stat below its starting value.
 */
package unnamed;

public class StatAllocator extends NavigationPage
{
    public int[] baseValues = new int[6];
    public int[] values = new int[6];
    public StatAllocator()
    {
    }
    public boolean handleData(int sub, byte[] data, int start, int end)
    {
        if (!super.handleData(sub, data, start, end))
        {
            return false;
        }
        // Exactly six elements are needed, and their texts must parse as integers or parseInt
        // throws NumberFormatException.
        if (this.elements.size() != 6)
        {
            return false;
        }
        for (int i = 0; i < 6; i++)
        {
            this.baseValues[i] = Integer.parseInt(((ViewItem)this.elements.elementAt(i)).text);
        }
        System.arraycopy(this.baseValues, 0, this.values, 0, this.baseValues.length);
        return true;
    }
    private void writeValues()
    {
        for (int i = 0; i < this.values.length; i++)
        {
            ((ViewItem)this.elements.elementAt(i)).text = Integer.toString(this.values[i]);
        }
    }
    //改变对应属性的值
    public void handleItem(Object action, NavigationPage src)
    {
        ViewItem sel = (ViewItem)action;
        int index;
        boolean isPlus;
        switch (sel.state)
        {
            case 6:
            case 8:
            case 11:
            case 13:
                // States come in pairs: 6 and 8 are plus and minus for index 0, 11 and 13 for 1,
                // 18 and 20 for 3, 23 and 25 for 4. For example, 13 gives (13 - 6) / 5 = 1 with
                // remainder 2, so it is a minus.
                index = (sel.state - 6) / 5;
                isPlus = (sel.state - 6) % 5 == 0;
                break;
            case 18:
            case 20:
            case 23:
            case 25:
                index = (sel.state - 18) / 5 + 3;
                isPlus = (sel.state - 18) % 5 == 0;
                break;
            default:
                super.handleItem(action, src);
                return;
        }
        
        if (isPlus)
        {
            // With a pool of 3, state 11 leaves the pool and index 5 at 2 and raises index 1 by
            // one.
            if (this.values[2] <= 0)
            {
                return;
            }
            //向上点
            this.values[2]--;
            this.values[5] = this.values[2];
            this.values[index]++;
            writeValues();
        }
        else
        {
            // Lowering stops at the parsed base value, so only points added on this page can be
            // taken back.
            if (this.values[index] <= this.baseValues[index])
            {
                return;
            }
            //向下点
            this.values[2]++;
            this.values[5] = this.values[2];
            this.values[index]--;
            writeValues();
        }
        refresh();
    }
}
