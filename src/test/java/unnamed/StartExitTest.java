/*
 * Watches the MIDlet's start-up and checks that exiting ends it. The first test polls the room
 * from a second thread while Phone.start runs, recording each stage page shown before the main
 * menu. The last test exits in a child JVM through Quit, then exits in this JVM and waits for the
 * room's loop thread to stop. Name order keeps the start test first, since Phone.start starts the
 * MIDlet only once per JVM.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

import com.vellavik.game.app.AppMidlet;

/** Start and exit; the exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExitTest {
    @Test
    public void a_startShowsBothLogosThenTheMainMenu() throws Exception {
        List<String> pages = new ArrayList<>();
        // Polls every 2 ms until form -30001 exists, adding each distinct stage page (background
        // id and size) that is among the room's forms; pages is read only after join.
        Thread watch = new Thread(() -> {
            while (Phone.form(-30001) == null) {
                GameRoom room = Phone.room();
                NavigationPage page = room == null ? null : room.stageResource;
                String shown = page == null ? null : page.backgroundId + " " + page.width + "x" + page.height;
                if (page != null && room.forms.contains(page) && !pages.contains(shown)) {
                    pages.add(shown);
                }
                LockSupport.parkNanos(2_000_000);
            }
        });
        watch.start();
        Phone.start();
        watch.join();
        // Exactly two pages, -32020 then -32021, both 176x220; afterwards the room is displayed,
        // no stage remains and the pinned form is the only form.
        assertEquals(List.of("-32020 176x220", "-32021 176x220"), pages);
        GameRoom room = Phone.room();
        assertSame(room, AppMidlet.instance.display.getCurrent());
        assertEquals(-1, room.stageIndex);
        assertNull(room.stageResource);
        assertEquals(List.of(room.pinnedForm), room.forms);
    }

    @Test
    public void z_exitDestroysTheMidletAndEndsTheProcess() throws Exception {
        // The child JVM runs Quit and must end by itself within 30 seconds with exit code 0;
        // destroyForcibly only cleans up one that hangs.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), Quit.class.getName()).redirectErrorStream(true)
                .redirectOutput(new File("target/quit-output.txt")).start();
        boolean ended = p.waitFor(30, TimeUnit.SECONDS);
        p.destroyForcibly();
        assertTrue("the process ends", ended);
        assertEquals(0, p.exitValue());

        Phone.start();
        GameRoom room = Phone.room();
        // The loop thread is kept before exiting, because exiting sets room.thread to null.
        Thread loop = room.thread;
        chooseExit();
        assertNull(room.thread);
        Phone.waitFor("the room's loop to end", () -> !loop.isAlive());
    }

    static void chooseExit() throws Exception {
        NavigationPage menu = (NavigationPage) Phone.form(-30001);
        // RIGHT selects 退出 from the main menu and FIRE chooses it.
        Phone.press(54);
        assertEquals("退出", Phone.selected(menu));
        Phone.press(53);
    }

    /** The MIDlet run as its users run it (MicroEmulator with --quit), choosing 退出. */
    public static class Quit {
        /**
         * Returns after choosing 退出; the test expects the process to end, with exit code 0, from
         * that alone.
         */
        public static void main(String[] args) throws Exception {
            Headless.main(new String[] {"--quit", "--appclassloader", "system", AppMidlet.class.getName()});
            Phone.waitFor("the main menu", () -> Phone.form(-30001) != null);
            chooseExit();
        }
    }
}
