/*
 * Shows a native LCDUI form, built from packed item records, in place of the game canvas.
 * handleData parses the records into labels, text fields, choice groups and commands, then enable
 * switches the display to the form. When a command is chosen, commandAction joins the input values
 * into one parameter string. submit then returns to the canvas and runs the command's code in
 * VMTask with those parameters.
 */
package unnamed;

import com.vellavik.game.app.AppMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Form based input.
 */
public class FormScreen extends Sprite implements Closeable, CommandListener
{
    public Form form;
    public String title = null;

    /**
     * Non-null only while the form is displayed; enable and disable use it as the shown flag.
     */
    public Displayable previousScreen;
    public FormScreen()
    {
        this.title = "";
        this.form = new Form(this.title);
        // The form sends its commands to commandAction.
        this.form.setCommandListener(this);
    }
    public void onPrepare()
    {
    }
    public boolean handleData(int type, byte[] data, int start, int end)
    {
        // onPrepare does nothing here; it is called before parsing and again on release.
        onPrepare();
        parseItems(data, start, end);
        enable();
        return true;
    }

    public void parseItems(byte[] data, int start, int end)
    {
        // One ViewItem serves every record and is released before each read, so no record's fields
        // carry into the next.
        ViewItem theItem = new ViewItem();
        int options = 0;
        int optionsNumber = 0;
        short length;
        for (int i = start; i < end; i += length)
        {
            theItem.release();

            // Each record is a type byte followed by a body whose size readItem returns. A
            // negative size ends parsing, and unknown types are read with a null item only to skip
            // them.
            byte type = data[i];
            i++;
            switch (type)
            {
                case 14:
                    length = ViewItem.readItem(type, data, i, theItem, -1);
                    if (length > 0 && theItem.text != null)
                    {
                        // Kind 0 makes an OK command and any other kind CANCEL; its data is the
                        // code submit will run.
                        DataCommand c = new DataCommand(theItem.text,
                            theItem.kind == 0 ? Command.OK : Command.CANCEL, 0,
                            theItem.data);
                        this.form.addCommand(c);
                    }
                    break;
                case 10:
                    length = ViewItem.readItem(type, data, i, theItem, options);
                    if (length > 0)
                    {
                        this.addLabel(theItem);
                    }
                    break;
                case 15:
                    length = ViewItem.readItem(type, data, i, theItem, options);
                    if (length > 0)
                    {
                        this.addInput(theItem);
                    }
                    break;
                case 17:
                    length = ViewItem.readItem(type, data, i, theItem, options);
                    if (length > 0)
                    {
                        this.addSelector(theItem);
                    }
                    break;
                default:
                    length = ViewItem.readItem(type, data, i, null, options);
                    break;

            }
            if (length < 0)
            {
                break;
            }
        }
        theItem = null;
    }
    private void addSelector(ViewItem theItem)
    {
        if (theItem.lines == null || theItem.lines.size() <= 0)
        {
            return;
        }
        OptionChoice theChoice = new OptionChoice(theItem.label, theItem.text);
        theChoice.setOptions(theItem.lines);
        this.form.append(theChoice);
    }
    private void addLabel(ViewItem theItem)
    {
        if (theItem.text == null || theItem.text.length() <= 0)
        {
            return;
        }
        this.form.append(theItem.text);
    }
    private void addInput(ViewItem theItem)
    {
        int constraint;
        // Flags 2 hides the input, 3 allows only numbers, and other values allow any text; each
        // field holds at most 40 characters.
        switch (theItem.flags)
        {
            case 2:
                constraint = TextField.PASSWORD;
                break;
            case 3:
                constraint = TextField.NUMERIC;
                break;
            default:
                constraint = 0;
                break;
        }
        TaggedTextField field = new TaggedTextField(theItem.label, theItem.text,
            null, 40, constraint);
        field.tag = theItem.label;
        this.form.append(field);
    }
    public boolean enable()
    {
        // A second enable while the form is shown does nothing.
        if (this.previousScreen == null)
        {
            super.enable();
            // Keeps the canvas, the screen every form opens over, so that disable can return to
            // it. Display.getCurrent could still name a form being closed: setCurrent takes
            // effect later.
            this.previousScreen = this.scheduler;
            AppMidlet.instance.display.setCurrent(this.form);
        }
        return true;
    }
    public void disable()
    {
        // If it's enabled
        if (this.previousScreen != null)
        {
            // Switch back
            AppMidlet.instance.display.setCurrent(this.previousScreen);
            this.previousScreen = null;
            super.disable();
            this.release();
        }
    }
    public void release()
    {
        // Only disable switches the display back; release by itself just drops the references.
        this.onPrepare();
        this.form = null;
        this.title = null;
        this.previousScreen = null;
        super.release();
    }
    public void submit(byte[] code, String params)
    {
        // Closes the form first; a null code only closes it.
        this.disable();
        if (code != null)
        {
            VMTask vm = VMTask.getInstance();
            // Each submit runs one fresh program: the VM is reset, given the code with params,
            // then finished.
            vm.reset();
            vm.parseCode(code, 0, code.length, params);
            vm.finish();
        }
    }

    public void commandAction(Command command, Displayable displayer)
    {
        DataCommand c = (DataCommand)command;
        String params = "";
        Item comp;
        String value = null;
        // Values come in form order, from text fields and choice groups only. Each is preceded by
        // a space, so fields "a b" and "5" give " a`b 5".
        for (int i = 0; i < this.form.size(); i++)
        {
            comp = this.form.get(i);
            value = null;
            if (comp instanceof TaggedTextField)
            {
                value = ((TaggedTextField)comp).getString();
            }
            else if (comp instanceof OptionChoice)
            {
                value = ((OptionChoice)comp).getValue();
            }
            if (value != null)
            {
                // spaces separate the params
                value = value.replace(' ', '`');
                params = new StringBuffer().append(params).append(" ").append(value).toString();
            }
        }
        this.submit(c.data, params);
    }
    /**
     * Keys go to the native form, so the canvas key handlers and paint do nothing.
     */
    public void onKeyPressed(int key)
    {
    }
    public void onKeyReleased(int key)
    {
    }
    public void paint(Graphics g)
    {
    }
}
