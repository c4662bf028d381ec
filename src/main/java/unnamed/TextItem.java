/*
 * List node holding a text label, a selection flag and counters, starting not visible at index 0.
 */
package unnamed;

public class TextItem extends ListNode {

    public String label;
    public int index;
    public boolean selected;
    public int count;
    public boolean visible;

    public TextItem(String text, boolean selected) {
        this.index = 0;
        this.visible = false;
        label = text;
        this.selected = selected;
    }
}
