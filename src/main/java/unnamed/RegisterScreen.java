/*
 * Handles the registration form. On submit it reads the user name and two password entries, checks
 * that they match and are valid, and saves name and password in SaveStore under keys 85 and 80. It
 * then passes them to ServerConnection and connects. Messages are shown in a StringItem at the end
 * of the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class RegisterScreen extends FormScreen
{
	public boolean registering = false;

	public void commandAction( Command command,  Displayable displayable)
	{
		// Every command except the one with this fixed label submits. A failed check returns early
		// and keeps the screen shown; all other paths end by disabling it.
		if (!(command.getLabel().equals("返回")))
		{
			String[] values = new String[3];
			copyFields(super.form, values, true);

			if (!values[1].equals(values[2]))
			{
				showMessage(super.form, "两次输入的口令不同，请重新输入");

				return;
			}

			if (!validateInput(values, super.form))
				return;

			SaveStore.writeInfo((byte) 85, values[0]);
			SaveStore.writeInfo((byte) 80, values[1]);

			ServerConnection.getInstance().setCredentials(values[0], values[1]);

			ServerConnection.getInstance().connect(0, false, false);
		}

		this.disable();
	}

	public static void showMessage(Form form, String message)
	{
		// Reuses the form's last item if it is already a StringItem and otherwise appends one; the
		// form must not be empty, or get throws.
		Item item = form.get(form.size() - 1);

		if (!(item instanceof StringItem))
		{
			form.append(new StringItem("", message));
			return;
		}

		((StringItem)item).setText(message);
	}

	public static boolean validateInput(String[] values, Form form)
	{
		if ((values[0].length() == 0) || (values[1].length() == 0))
		{
			showMessage(form, "用户名以及口令不能为空,请重新输入");
			return false;
		}

		// The values are already trimmed, so only inner spaces are caught here; the third value is
		// not checked at all.
		if ((values[0].indexOf(" ") >= 0) || (values[1].indexOf(" ") >= 0))
		{
			showMessage(form, "用户名以及口令中不能包括空格");
			return false;
		}

		return true;
	}

	// Reads the text fields into the array, or writes the array into them when read is false.
	public static void copyFields(Form form, String[] values, boolean read)
	{
		int i = 0;
		for (int j = 0; j < form.size(); j++)
		{
			Item item = form.get(j);

			if ((item instanceof TextField) && (i < values.length))
			{
				if (read)
				{
					values[(i++)] = ((TextField)item).getString().trim();
				}
				else
				{
					String value = values[(i++)];
					value = (value == null) ? "" : value;

					((TextField)item).setString(value);
				}
			}
		}
	}
}
