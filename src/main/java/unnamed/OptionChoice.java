/*
 * Exclusive choice group built from "key:value" strings. Keys are shown, getValue returns the
 * selected key's value, and the entry whose value matches the default is preselected.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

public class OptionChoice extends ChoiceGroup
{
    public Hashtable valueMap = new Hashtable();
    public String label;
    public String defaultValue;

    public OptionChoice(String title, String text)
    {
        // The group title stays empty; the label is kept in its own field.
        super("", ChoiceGroup.EXCLUSIVE);
        this.label = title;
        if (text == null)
        {
            this.defaultValue = "";
        }
        else
        {
            this.defaultValue = Utils.substringAfter(text, ':');
        }
    }

    public void setOptions(Vector options)
    {
        // Index 0 is selected unless an option's value equals defaultValue; with several matches
        // the last one wins.
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++)
        {
            String option = (String)options.elementAt(i);
            String key;
            String value;
            this.valueMap.put(key = Utils.substringBefore(option, ':'),
                              value = Utils.substringAfter(option, ':'));
            if (value.equals(this.defaultValue))
            {
                selectedIndex = i;
            }
            this.append(key, null);
        }
        this.setSelectedIndex(selectedIndex, true);
    }

    public String getValue()
    {
        int selectedIndex = this.getSelectedIndex();
        if (selectedIndex == -1)
        {
            return "";
        }
        // The shown key looks up the value. No selection or a missing entry gives "", and two
        // options with the same key both return the later option's value.
        String value = (String)this.valueMap.get(this.getString(selectedIndex));
        return value == null ? "" : value;
    }
}
