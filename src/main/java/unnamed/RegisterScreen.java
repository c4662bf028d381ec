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

	public void commandAction( Command paramCommand,  Displayable paramDisplayable)
	{
		if (!(paramCommand.getLabel().equals("返回")))
		{
			String[] localObject = new String[3];
			copyFields(super.form, (String[])localObject, true);

			if (!localObject[1].equals(localObject[2]))
			{
				String str3 = "两次输入的口令不同，请重新输入";
				showMessage(super.form, str3);

				return;
			}

			if (!validateInput((String[])localObject, super.form))
				return;

			SaveStore.writeInfo((byte) 85, localObject[0]);
			SaveStore.writeInfo((byte) 80, localObject[1]);

			ServerConnection.getInstance().setCredentials(localObject[0], localObject[1]);

			ServerConnection.getInstance().connect(0, false, false);
		}

		this.disable();
	}

	public static void showMessage(Form paramForm, String paramString)
	{
		Item localItem = paramForm.get(paramForm.size() - 1);

		if (!(localItem instanceof StringItem))
		{
			paramForm.append(new StringItem("", paramString));
			return;
		}

		((StringItem)localItem).setText(paramString);
	}

	public static boolean validateInput(String[] paramArrayOfString, Form paramForm)
	{
		String str;
		if ((paramArrayOfString[0].length() == 0) || (paramArrayOfString[1].length() == 0))
		{
			str = "用户名以及口令不能为空,请重新输入";
			showMessage(paramForm, str);
			return false;
		}

		if ((paramArrayOfString[0].indexOf(" ") >= 0) || (paramArrayOfString[1].indexOf(" ") >= 0))
		{
			str = "用户名以及口令中不能包括空格";
			showMessage(paramForm, str);
			return false;
		}

		return true;
	}

	// Reads the text fields into the array, or writes the array into them when paramBoolean is false.
	public static void copyFields(Form paramForm, String[] paramArrayOfString, boolean paramBoolean)
	{
		int i = 0;
		for (int j = 0; j < paramForm.size(); j++)
		{
			Item localItem = paramForm.get(j);

			if ((localItem instanceof TextField) && (i < paramArrayOfString.length))
			{
				if (paramBoolean)
				{
					paramArrayOfString[(i++)] = ((TextField)localItem).getString().trim();
				}
				else
				{
					String str = paramArrayOfString[(i++)];
					str = (str == null) ? "" : str;

					((TextField)localItem).setString(str);
				}
			}
		}
	}
}
