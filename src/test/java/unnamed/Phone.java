package unnamed;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import stubs.GameServer;

/**
 * The phone the tests use: the MIDlet started in MicroEmulator (headless, in the test's JVM, one
 * per test class) with the stand-in game server on a free localhost port.
 */
public class Phone {
    public static GameServer server;

    /** Starts the stand-in and the MIDlet, and waits for the main menu. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new GameServer();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("Server-URL", "http://localhost:" + socket.getLocalPort() + "/");
            socket.close();
            server.start(socket.getLocalPort());
        }
        Headless.main(new String[] {"--appclassloader", "system", "com.vellavik.game.app.AppMidlet"});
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
        Object current = page.getCount().getCurrent();
        return current instanceof ViewItem ? ((ViewItem) current).text : (String) current;
    }
}
