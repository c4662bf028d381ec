/*
 * Checks the battle's status panel and key handling: notices scrolling in and out by priority, the
 * actions on keys 5 and 9, a one-time icon action, the quick key gated on the player's hit points,
 * the soft-key overlays, and the game and pause menus. Each test calls battle(), which returns to
 * the main menu and logs in again, so each starts in a new battle, while the account is registered
 * only once per class. Server commands are fed through Phone.run and their effects read from the
 * panel or from the lines the server received.
 */
package unnamed;

import static org.junit.Assert.*;
import static stubs.GameServer.*;
import static unnamed.Phone.run;
import static unnamed.Phone.sent;

import org.junit.Test;

import com.vellavik.game.app.AppMidlet;

/** The status line, quick keys, in-game menus and pause; each test in a new battle. */
public class StatusPanelTest {
    /**
     * Set after the first registration so later battle() calls only log in.
     */
    static boolean registered;

    @Test
    public void noticesScrollInAndKeysFiveAndNineRunTheirActions() throws Exception {
        NotificationPanel panel = battle().mainPanel;
        run(notice(2, "击败了对手 11", -740, say("j_reward"))); // the stand-in's answer to a kill
        // textX is read before the wait, so a scroll shows as textX falling below it.
        int x = panel.textX;
        assertEquals(-740, panel.iconId);
        Phone.waitFor("the notice to scroll in", () -> panel.textX < x);
        // Key 5 runs the notice's action and sends j_reward; key 9 runs the quick action and sends
        // j_quick.
        Phone.press(53);
        Phone.line("j_reward");
        Phone.press(57);
        Phone.line("j_quick");
    }

    @Test
    public void lowerPriorityNoticesWaitUntilTheShownOneScrollsOut() throws Exception {
        NotificationPanel panel = battle().mainPanel;
        run(call(APP, 17).sh(0, 5).str(0, "甲").bytes());
        run(notice(4, "乙", -740, say("j_low")));
        assertEquals("甲", panel.lines[0]);
        assertEquals(0, panel.iconId);
        run(call(APP, 17).sh(0, 5).str(0, "丙").sh(0, -740).bin(0, say("j_five")).str(0, "丁").bytes());
        assertEquals("丙", panel.lines[0]);
        assertEquals(-740, panel.iconId);
        assertEquals("丁", panel.lines[1]);
        Phone.waitFor("the notice to scroll out", () -> panel.lines[0] == null);
        // Once the shown notice has scrolled out, a priority 4 notice shows at once.
        run(notice(4, "戊"));
        assertEquals("戊", panel.lines[0]);
    }

    @Test
    public void iconActionRunsOnceAndTheQuickKeyOnlyWhileThePlayerLives() throws Exception {
        GameRoom room = battle();
        int quick = sent("j_quick");
        // The notice brings an icon whose action j_icon must be sent exactly once across the two
        // key 5 presses.
        run(notice(9, "图标", -740, say("j_icon")));
        Phone.press(53);
        Phone.press(53); // the icon is used up: nothing left to run
        run(call(APP, 18).sh(0, 11).bin(0, say("j_eleven")).bytes()); // only key 12 is kept
        Unit hero = room.currentSession.selected;
        // With hp 0 key 9 sends nothing; after hp is restored it sends once, so j_quick rises by
        // exactly one.
        hero.hp = 0;
        Phone.press(57);
        hero.hp = hero.maxHp;
        Phone.press(57);
        run(say("j_mark")); // sent after anything the keys sent
        Phone.line("j_mark");
        assertEquals(1, sent("j_icon"));
        assertEquals(quick + 1, sent("j_quick"));
        assertEquals(0, sent("j_eleven"));
    }

    @Test
    public void softKeyOverlaysShowOnlyWhilePressed() throws Exception {
        GameRoom room = battle();
        NotificationPanel panel = room.mainPanel;
        int cover = panel.itemIds[3]; // the right soft key's cover, over its overlay
        assertFalse(panel.palette.hidden[cover]);
        assertFalse("item 5 shows while the panel is unlocked", panel.palette.hidden[panel.itemIds[5]]);
        // keyPressed and keyReleased are called apart, not through press, so the state while held
        // is visible; the final press closes the pause menu.
        room.keyPressed(-7);
        Phone.waitFor("the pause menu", () -> Phone.form(-30002) != null);
        Thread.sleep(300); // the key is held a while
        assertTrue("lifted while held", panel.palette.hidden[cover]);
        room.keyReleased(-7);
        Phone.waitFor("the cover back on release", () -> !panel.palette.hidden[cover]);
        Phone.press(-7);
    }

    @Test
    public void softKeysOpenTheMenusPausingPausesAndLeavingReturnsToTheMainMenu() throws Exception {
        GameRoom room = battle();
        // The left soft key opens game menu -10 and the right one closes it.
        Phone.press(-6);
        Phone.waitFor("the game menu", () -> Phone.form(-10) != null);
        Phone.press(-7);
        Phone.waitFor("the game menu closed", () -> Phone.form(-10) == null);
        // pauseApp during a battle opens pause menu -30002 and stops the tick timer; startApp does
        // not restart it while that menu is open, only 继续 does.
        AppMidlet.instance.pauseApp();
        assertNotNull(Phone.form(-30002));
        assertTrue("the game timer stopped", room.tickTimer.paused);
        AppMidlet.instance.startApp();
        assertTrue("stopped while the pause menu is open", room.tickTimer.paused);
        Phone.press(53); // 继续
        Phone.waitFor("the battle running again", () -> Phone.form(-30002) == null && !room.tickTimer.paused);
        // Counted before leaving, so the wait sees a new kmq 1 sent by 离开战斗; then the session is
        // cleared and pauseApp no longer stops the timer.
        int left = sent("kmq 1");
        Phone.press(-7);
        Phone.waitFor("the pause menu", () -> Phone.form(-30002) != null && room.tickTimer.paused);
        Phone.press(56);
        Phone.press(53); // 离开战斗
        Phone.waitFor("kmq 1 at the server", () -> sent("kmq 1") > left);
        Phone.waitFor("the main menu", () -> Phone.form(-30001) != null && room.currentSession == null);
        assertFalse(room.tickTimer.paused);
        AppMidlet.instance.pauseApp(); // no battle: nothing to pause
        assertFalse(room.tickTimer.paused);
        AppMidlet.instance.startApp();
    }

    /** A new battle: leaves the one running, then registers once and logs in through the menu forms. */
    static GameRoom battle() throws Exception {
        // home() leaves any running battle, so logIn starts a new one.
        Phone.home();
        if (!registered) {
            Phone.register("ann");
            registered = true;
        }
        return Phone.logIn();
    }
}
