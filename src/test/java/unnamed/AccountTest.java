/*
 * Drives the MIDlet through its main menu to register and log in accounts. Each test checks what a
 * form sends to the server, what SaveStore keeps and which footer text the form shows. Every test
 * starts from the canvas that canvasShown puts back. open goes home and picks a main-menu entry,
 * fill and command act on a form's fields, and closed checks that no form is left on top and that
 * the canvas returns. battle builds on register: it makes a new account, then logs in with the
 * fields the log-in form reads back from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.vellavik.game.app.AppMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Register, log in, and the server's forms. */
public class AccountTest {
    /**
     * battle also calls this in the middle of a test, to reset what the display shows before it
     * logs in.
     */
    @Before
    public void canvasShown() throws Exception {
        Phone.start();
        AppMidlet.instance.display.setCurrent(Phone.room()); // whatever an earlier test left shown
        // setCurrent may take effect later, so without this wait a test could still see the screen
        // that was shown before.
        Phone.waitFor("the canvas", () -> AppMidlet.instance.display.getCurrent() == Phone.room());
    }

    @Test
    public void registerKeepsTheAccountAndShowsTheReply() throws Exception {
        // SaveStore keeps the account name under info key 85 and the password under key 80.
        // register returns the generated name, so this checks the name that was written.
        assertEquals(register(), SaveStore.readInfo((byte) 85));
        assertEquals("pw", SaveStore.readInfo((byte) 80));
        closed();
    }

    @Test
    public void registerNotesBadInputAndBackCloses() throws Exception {
        RegisterScreen form = open("注册", RegisterScreen.class);
        // Each row holds the three field values in order, then the footer expected after
        // confirming: an empty name, a name with a space, and two passwords that differ.
        String[][] cases = {{"", "p", "p", "用户名以及口令不能为空,请重新输入"},
            {"a b", "p", "p", "用户名以及口令中不能包括空格"}, {"ab", "p", "q", "两次输入的口令不同，请重新输入"}};
        for (String[] c : cases) {
            for (int i = 0; i < 3; i++) {
                Phone.fill(form, i, c[i]);
            }
            // A refused submit leaves the same form open, so the next row fills it again.
            Phone.command(form, "确定");
            assertEquals(c[3], foot(form));
        }
        Phone.command(form, "返回");
        closed();
    }

    @Test
    public void logInFromSavedFieldsEntersTheBattle() throws Exception {
        battle();
    }

    @Test
    public void refusedLogInShowsTheErrorAndTheWaitScreenUntilAKey() throws Exception {
        // An empty password is refused on the phone with the same footer as registering. The
        // second submit, with password x, gets a refusal back in a FormScreen.
        OptionsForm form = open("登录", OptionsForm.class);
        Phone.fill(form, 0, "nobody");
        Phone.fill(form, 1, "");
        Phone.command(form, "确定");
        assertEquals("用户名以及口令不能为空,请重新输入", foot(form));
        Phone.fill(form, 1, "x");
        Phone.command(form, "确定");
        assertEquals("用户名或口令错误", foot(Phone.shown(FormScreen.class)));
        // The password typed is stored even though the log-in was refused.
        assertEquals("x", SaveStore.readInfo((byte) 80));
        BattleWaitScreen wait = Phone.top(BattleWaitScreen.class);
        // The wait screen stays on top after the error form is confirmed. It goes away only once
        // closing is set and key 56 is pressed.
        Phone.waitFor("message 12", () -> wait.closing);
        Phone.command(Phone.shown(FormScreen.class), "确定");
        assertSame(wait, Phone.top(BattleWaitScreen.class));
        Phone.press(56);
        Phone.waitFor("the wait screen to close", () -> Phone.top(BattleWaitScreen.class) == null);
    }

    @Test
    public void serverFormSendsItsValuesAndBackCloses() throws Exception {
        String name = battle();
        FormScreen screen = feedbackForm();
        Form f = screen.form;
        // This is the form the server sent: item 2 is numeric and item 3 a password input,
        // matching the constraint values 3 and 2 that ViewItem reads into flags.
        assertEquals("请留下您的意见", ((StringItem) f.get(0)).getText());
        assertEquals(TextField.NUMERIC, ((TextField) f.get(2)).getConstraints() & TextField.CONSTRAINT_MASK);
        assertEquals(TextField.PASSWORD, ((TextField) f.get(3)).getConstraints() & TextField.PASSWORD);
        Phone.fill(screen, 1, "a b");
        Phone.fill(screen, 2, "123");
        Phone.fill(screen, 3, "pw");
        Phone.command(screen, "确定");
        closed();
        // The sent line joins the command word, the account name and each value with spaces; the
        // space inside a b is sent as a backtick.
        assertEquals("feedback " + name + " a`b 123 pw 2", Phone.line("feedback ")); // the choice's default: 2
        Phone.command(feedbackForm(), "返回");
        closed();
    }

    /**
     * Key -6 opens the game menu, form -10, and the entry picked there shows the server's form.
     */
    private static FormScreen feedbackForm() throws Exception {
        Phone.press(-6);
        Phone.waitFor("the game menu", () -> Phone.form(-10) != null);
        Phone.choose(-10, "留言");
        return Phone.shown(FormScreen.class);
    }

    /** A new account; the screen change (deferred, as MIDP allows) lags behind the reply. */
    private static String register() throws Exception {
        // The name comes from the low six digits of the clock, for example nanoTime ...123456789
        // gives u456789, so repeated runs are unlikely to reuse a name.
        String name = "u" + System.nanoTime() % 1000000;
        RegisterScreen form = open("注册", RegisterScreen.class);
        for (int i = 0; i < 3; i++) {
            Phone.fill(form, i, i == 0 ? name : "pw");
        }
        // This is queued on the display's serial thread before confirming. It spins for up to 5000
        // ms until a reply FormScreen other than this form, with a previous screen set, is on top,
        // so the reply can be checked before the screen change lands.
        AppMidlet.instance.display.callSerially(() -> {
            for (long t = System.currentTimeMillis(); System.currentTimeMillis() < t + 5000; ) {
                FormScreen top = Phone.top(FormScreen.class);
                if (top != null && top != form && top.previousScreen != null) {
                    return;
                }
            }
        });
        Phone.command(form, "确定");
        // Waits until the server has received the register line with 0, the name and the password;
        // log in sends 1 in the same place.
        Phone.line("kmp chinaquest 0 " + name + " pw ");
        FormScreen reply = Phone.shown(FormScreen.class);
        assertEquals("注册成功，欢迎 " + name, foot(reply));
        Phone.command(reply, "确定");
        return name;
    }

    /** Log in from the form prefilled from RMS. */
    private String battle() throws Exception {
        String name = register();
        canvasShown(); // whatever registering left shown, so this checks log in
        OptionsForm form = open("登录", OptionsForm.class);
        // The log-in form comes prefilled from SaveStore with the name and password just
        // registered.
        assertEquals(name, ((TextField) form.form.get(0)).getString());
        assertEquals("pw", ((TextField) form.form.get(1)).getString());
        // Holding the server's lock while confirming keeps its answer back until the wait screen
        // has been seen, so a wait screen that closes quickly cannot be missed.
        synchronized (Phone.server) { // the stand-in answers once we let go
            Phone.command(form, "确定");
            Phone.line("kmp chinaquest 1 " + name + " pw ");
            Phone.waitFor("the wait screen", () -> Phone.top(BattleWaitScreen.class) != null);
        }
        // Entering the battle means the room gains a current session and the wait screen goes
        // away.
        Phone.waitFor("the battle", () -> Phone.room().currentSession != null);
        Phone.waitFor("the wait screen to close", () -> Phone.top(BattleWaitScreen.class) == null);
        return name;
    }

    /**
     * Picks the labelled entry on main menu form -30001 and returns the screen of the given type
     * that it opens.
     */
    private static <T extends FormScreen> T open(String item, Class<T> type) throws Exception {
        Phone.home();
        Phone.choose(-30001, item);
        return Phone.shown(type);
    }

    private static void closed() throws Exception {
        assertNull(Phone.top(FormScreen.class));
        Phone.waitFor("the canvas again", () -> AppMidlet.instance.display.getCurrent() == Phone.room());
    }

    private static String foot(FormScreen screen) {
        // The footer is the form's last item; when that item is not a StringItem the result is
        // null.
        Object item = screen.form.get(screen.form.size() - 1);
        return item instanceof StringItem ? ((StringItem) item).getText() : null;
    }
}
