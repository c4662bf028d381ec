package unnamed;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import com.vellavik.game.app.AppMidlet;

import stubs.GameServer;

/**
 * The phone the tests use: the MIDlet started in MicroEmulator (headless, in the test's JVM, one
 * per test class) with the stand-in game server on a free localhost port.
 */
public class Phone {
    public static GameServer server;

    /** Starts the stand-in and the MIDlet (with these emulator options), and waits for the main menu. */
    public static synchronized void start(String... options) throws Exception {
        if (server != null) {
            return;
        }
        server = new GameServer();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("Server-URL", "http://localhost:" + socket.getLocalPort() + "/");
            socket.close();
            server.start(socket.getLocalPort());
        }
        String[] args = Arrays.copyOf(options, options.length + 3);
        System.arraycopy(new String[] {"--appclassloader", "system", AppMidlet.class.getName()}, 0, args,
                options.length, 3);
        Headless.main(args);
        waitFor("the main menu", () -> form(-30001) != null);
    }

    public static GameRoom room() {
        return GameHelper.getCurrentCanvas();
    }

    /** The open form with this net id, or null. */
    public static Sprite form(int netId) {
        GameRoom room = room();
        if (room == null) {
            return null;
        }
        synchronized (room) {
            for (int i = room.forms.size() - 1; i >= 0; i--) {
                Sprite form = (Sprite) room.forms.elementAt(i);
                if (form.netId == netId) {
                    return form;
                }
            }
        }
        return null;
    }

    /** The topmost open form of this class, or null. */
    public static <T> T top(Class<T> type) {
        GameRoom room = room();
        synchronized (room) {
            for (int i = room.forms.size() - 1; i >= 0; i--) {
                if (type.isInstance(room.forms.elementAt(i))) {
                    return type.cast(room.forms.elementAt(i));
                }
            }
        }
        return null;
    }

    /** Presses and releases a phone key (MIDP key code) and lets the canvas handle both. */
    public static void press(int keyCode) throws InterruptedException {
        hold(keyCode, 0);
    }

    public static void hold(int keyCode, long millis) throws InterruptedException {
        room().keyPressed(keyCode);
        Thread.sleep(millis + 150);
        room().keyReleased(keyCode);
        Thread.sleep(250);
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the stand-in received a line starting with prefix, and returns it. */
    public static String line(String prefix) throws InterruptedException {
        String[] found = new String[1];
        waitFor("a line \"" + prefix + "\" at the server", () -> {
            synchronized (server.received) {
                for (String line : server.received) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many lines starting with prefix the stand-in received. */
    public static int sent(String prefix) {
        synchronized (server.received) {
            return (int) server.received.stream().filter(l -> l.startsWith(prefix)).count();
        }
    }

    /** Runs a command as a reply from the server does: between the VMTask's reset and finish. */
    public static Object run(byte[] command) {
        VMTask vm = VMTask.getInstance();
        vm.reset();
        Object result = vm.parseCommand(command, 0, command.length);
        vm.finish();
        return result;
    }

    /** Moves the selection of the open list screen to item, and chooses it. */
    public static void choose(int screen, String item) throws InterruptedException {
        NavigationPage page = (NavigationPage) form(screen);
        for (int i = 0; i < 10 && !item.equals(selected(page)); i++) {
            press(i < 5 ? 56 : 50);
        }
        if (!item.equals(selected(page))) {
            throw new AssertionError("no item " + item);
        }
        press(53);
    }

    /** The top form screen of this type, once the display shows it. */
    public static <T extends FormScreen> T shown(Class<T> type) throws InterruptedException {
        waitFor("a form shown", () -> {
            T top = top(type);
            return top != null && top.form != null && AppMidlet.instance.display.getCurrent() == top.form;
        });
        return top(type);
    }

    /** The main menu, started if need be; a battle is left from its pause menu. */
    public static void home() throws Exception {
        start();
        if (form(-30001) == null) {
            press(-7);
            waitFor("the pause menu", () -> form(-30002) != null);
            choose(-30002, "离开战斗");
            waitFor("the main menu", () -> form(-30001) != null);
        }
    }

    /** Registers name with the password pw from the main menu, and closes the server's welcome. */
    public static void register(String name) throws Exception {
        home();
        choose(-30001, "注册");
        RegisterScreen form = shown(RegisterScreen.class);
        for (int i = 0; i < 3; i++) {
            fill(form, i, i == 0 ? name : "pw");
        }
        command(form, "确定");
        command(shown(FormScreen.class), "确定");
    }

    /** Logs in from the main menu with the saved account, and waits for the battle. */
    public static GameRoom logIn() throws Exception {
        home();
        choose(-30001, "登录");
        command(shown(OptionsForm.class), "确定");
        waitFor("the battle", () -> room().currentSession != null && room().mainPanel != null
                && room().currentSession.selected != null && form(-30001) == null);
        return room();
    }

    /** Types text into the input at index of the shown form screen. */
    public static void fill(FormScreen screen, int index, String text) {
        ((TextField) screen.form.get(index)).setString(text);
    }

    /** Chooses the command with this label on the form screen, as its soft key would. */
    public static void command(FormScreen screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen.form)) {
            if (((Command) c).getLabel().equals(label)) {
                screen.commandAction((Command) c, screen.form);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** The text of the current selection of the top page of a list screen. */
    public static String selected(NavigationPage page) {
        Object current = page.getTopPage().getCurrent();
        return current instanceof ViewItem ? ((ViewItem) current).text : (String) current;
    }
}
