/*
 * Form that fills two fields from stored info entries 85 and 80 when shown. On any command except
 * the one with the compared label, it validates the fields, stores them back, sets them as server
 * credentials and reconnects. Every command that gets past validation closes the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class OptionsForm extends FormScreen {

    public boolean changed = false;

    public boolean enable() {
        String[] values = {
            SaveStore.readInfo((byte) 85), SaveStore.readInfo((byte) 80)
        };
        RegisterScreen.copyFields(form, values, false);
        return super.enable();
    }

    public void commandAction(Command c, Displayable d) {
        if (!c.getLabel().equals("\u8fd4\u56de")) {
            String[] values = new String[2];
            RegisterScreen.copyFields(form, values, true);
            if (!RegisterScreen.validateInput(values, form)) {
                // Invalid input returns early and keeps the form open.
                return;
            }
            SaveStore.writeInfo((byte) 85, values[0]);
            SaveStore.writeInfo((byte) 80, values[1]);
            ServerConnection.getInstance().setCredentials(values[0], values[1]);
            ServerConnection.getInstance().connect(1, false, false);
        }
        disable();
    }
}
