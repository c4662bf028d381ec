/*
 * Registers a new account, logs in through the menus and plays a battle by key presses. First,
 * holding the right key must move the player. Then each pass turns toward the nearest live
 * monster, id 11 or 12, and presses key 49, until one of them dies or 40 s pass. Last, it checks
 * the kill and time reports the server received.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle, end to end: the MIDlet joins a battle through its menus and wins a fight. */
public class BattleTest {
    @Test
    public void playerJoinsWalksAndKillsAMonster() throws Exception {
        Phone.register("p" + System.nanoTime() % 1000000);
        Phone.logIn();
        BattleScene scene = Phone.room().currentSession;
        assertEquals("新手村", scene.title);
        assertNull("the battle replaced the main menu", Phone.form(-30001));
        Unit player = scene.selected;
        assertEquals(1, player.typeTag.intValue());

        int x = player.posX;
        Phone.hold(54, 1000); // right
        assertEquals(0, player.getAngle());
        assertTrue("walked right from " + x + " to " + player.posX, player.posX > x + 5);

        Unit victim = null;
        long end = System.currentTimeMillis() + 40000;
        while (victim == null && System.currentTimeMillis() < end) {
            Unit monster = nearestMonster(scene, player);
            int[] way = new int[2];
            VisualScene.computeDirection(player, monster, way);
            // Key 54 faces angle 0, 50 faces 90, 52 faces 180 and 56 faces 270; a key is pressed
            // only when the player faces a different way.
            if (player.getAngle() != way[1]) {
                Phone.press(way[1] == 0 ? 54 : way[1] == 90 ? 50 : way[1] == 180 ? 52 : 56);
            }
            Phone.press(49);
            for (int id = 11; id <= 12; id++) {
                Unit m = (Unit) scene.findById(id);
                if (m != null && !m.isAlive()) {
                    victim = m;
                }
            }
            assertTrue("the player died first", player.isAlive());
        }
        assertTrue("no monster died", victim != null);
        String kill = Phone.line("j_kill 1 "); // either monster may fall first
        // The id after j_kill 1 starts at index 9 and must be a monster that is dead.
        assertFalse(kill, ((Unit) scene.findById(Integer.parseInt(kill.substring(9)))).isAlive());
        assertTrue(Phone.line("j_timerequest ").startsWith("j_timerequest 100 "));
    }

    private static Unit nearestMonster(BattleScene scene, Unit player) {
        Unit best = null;
        // The room's thread updates the scene in the meantime, so the search holds the scene's
        // lock.
        synchronized (scene) {
            for (int id = 11; id <= 12; id++) {
                Unit m = (Unit) scene.findById(id);
                if (m != null && m.isAlive() && (best == null
                        || VisualScene.distanceBetween(player, m) < VisualScene.distanceBetween(player, best))) {
                    best = m;
                }
            }
        }
        return best;
    }
}
