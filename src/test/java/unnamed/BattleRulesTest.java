/*
 * Checks battle rules on a scene built from the server's battle reply: hit chances, damage
 * rounding, walking and blocking, monster approach, death, slot keeping, shape lookup,
 * charge-gated mode 3 and the status bars. battle reads the reply through NetworkClient into a
 * VMTask and either updates the scene here or hands it to the room. tick steps doPendingActions by
 * 8 ms per frame. swing swaps ComboAction.random for a fixed list of rolls, so that exactly one
 * blow with known rolls lands. The hit table and the random are static, so they are put back in
 * finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.GameServer;

/**
 * The rules of a battle, on the stand-in's battle scene run through VMTask. Scenes the room does
 * not own are ticked here, 8 at a time, as the room would.
 */
public class BattleRulesTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void hitChanceFollowsTheTableClampedToItsRange() throws Exception {
        BattleScene scene = battle(false);
        Unit player = scene.selected, wolf = unit(scene, 11);
        byte[] table = GameHelper.hitChanceTable;
        try {
            wolf.level = player.level + 9; // past the table's max 2: chance 30
            // With chance 30, a roll of 29 hits for the full 20. A roll of 30 misses the full hit
            // and a second roll decides the rest: 51 still takes 6 hp and 50 takes nothing.
            assertEquals(20, swing(scene, player, wolf, 29));
            assertEquals(6, swing(scene, player, wolf, 30, 51));
            assertEquals(0, swing(scene, player, wolf, 30, 50));
            wolf.level = player.level - 9; // below its min -2: chance 90
            assertEquals(20, swing(scene, player, wolf, 89));
            assertEquals(6, swing(scene, player, wolf, 90, 51));
            // Command APP 3, attribute 16 sets a new table: min -1, max 1, then one chance per
            // level difference (10, 50, 100). A difference of -9 clamps to -1, chance 10, so the
            // roll 10 fails and 51 takes 6.
            server(GameServer.call(GameServer.APP, 3).bin(16, new byte[] {-1, 1, 10, 50, 100}));
            assertEquals(6, swing(scene, player, wolf, 10, 51));
            // a table whose length does not match its range is refused
            server(GameServer.call(GameServer.APP, 3).bin(16, new byte[] {-3, -2, 100, 100, 100}));
            // Had this table been taken, -9 would clamp to -3 and chance 100, and roll 10 would
            // hit for 20. The result stays 6, so the table at chance 10 remains.
            assertEquals(6, swing(scene, player, wolf, 10, 51));
        } finally {
            // The table is static, so it is put back for the other tests.
            GameHelper.hitChanceTable = table;
        }
    }

    @Test
    public void damageIsDividedByTheTargetsSpeedAndRounded() throws Exception {
        BattleScene scene = battle(false);
        Unit player = scene.selected, wolf = unit(scene, 11), bandit = unit(scene, 12);
        bandit.speed = 3;
        // Damage 20 at 100% over speed 3 is 6.67, which rounds to 7: hp goes from 100 to 93 and
        // the text shows -7.
        ComboAction.applyDamage(20, 100, player, bandit);
        assertEquals(93, bandit.hp);
        assertEquals("-7", bandit.statusText);
        bandit.speed = 4;
        ComboAction.applyDamage(10, 100, player, bandit); // 2.5
        // 2.5 rounds up to 3, taking hp from 93 to 90.
        assertEquals(90, bandit.hp);
        ComboAction.applyDamage(3, 30, player, wolf); // 30% of 3
        // That blow takes no hp, so the wolf keeps 100 and shows the miss text.
        assertEquals("失误", wolf.statusText);
        assertEquals(100, wolf.hp);
        ComboAction.applyDamage(20, 30, bandit, wolf); // no Combat involved: no text
        // 30% of 20 is 6, so hp falls from 100 to 94, while the text from the previous blow stays.
        assertEquals(94, wolf.hp);
        assertEquals("失误", wolf.statusText);
    }

    @Test
    public void walkingStopsAtTheRockAndAtAClipRectangle() throws Exception {
        BattleScene scene = battle(false);
        Unit player = alone(scene);
        player.setPosition(40, 95); // level with the rock at 80,100 24x16
        tick(scene, 10);
        // Angle 0 with keyHeld false walks right. WalkAction.update stops a walk that has no
        // pending order once keyHeld is true, so true here means the key was let go.
        key(player, 0, false);
        tick(scene, 3);
        assertEquals("3 px per 8-tick frame of the walk motion", 46, player.posX);
        tick(scene, 20);
        assertEquals("stopped touching the rock", 64, player.posX);
        key(player, 0, true);
        // A clip rectangle 176 wide and 10 high at y 150. Walking at angle 270 raises posY until
        // it stops at 126, with x unchanged.
        scene.clipRects = new short[] {0, 150, 176, 10};
        key(player, 270, false);
        tick(scene, 30);
        assertEquals(126, player.posY);
        assertEquals(64, player.posX);
        int[] way = new int[2];
        new CalloutPlacer(player).computeSideAuto(64, 126, 64, 126, way); // already at the point
        // With start and target the same, the first value of the way is 0.
        assertEquals(0, way[0]);
    }

    @Test
    public void aMotionMovesByEachFramesOwnValue() {
        // Walk motion -1950 has two frames of 8 ticks each that move 2 and 6 px. parseCommand
        // stores it, so ObjectStorage can return it.
        byte[] walk = GameServer.anim(-1950, 2, GameServer.frame(2, 8, -811, 0, 0), GameServer.frame(6, 8, -811, 0, 0));
        new VMTask().parseCommand(walk, 0, walk.length);
        FrameSequencer frames = new FrameSequencer();
        frames.start(new Animation[] {ObjectStorage.getAnimation(-1950)}, 1, 0, 100);
        // After 4 ticks, half of the first frame's 2 px has been used.
        frames.advance(4);
        frames.advance(8); // the rest of the first frame's 2 px, and half of the second's 6
        assertEquals(1 + 3, frames.getDelta());
    }

    @Test
    public void aMonsterClosesInOnThePlayerAndStrikes() throws Exception {
        BattleScene scene = battle(false);
        // Only the bandit is left to come after the player.
        scene.removeItem(scene.findById(11));
        Unit player = scene.selected, bandit = unit(scene, 12);
        player.moveBy(0, 20); // on the bandit's row
        int far = VisualScene.distanceBetween(bandit, player);
        // The loop runs on real time for at most 12 s, one tick then a 10 ms sleep each pass,
        // until the bandit's blow sets a status text on the player.
        long end = System.currentTimeMillis() + 12000;
        while (player.statusText == null && System.currentTimeMillis() < end) {
            tick(scene, 1);
            Thread.sleep(10); // the AI paces itself by the clock
        }
        assertTrue("the bandit struck", player.statusText != null);
        // The bandit must have closed in to less than both its starting distance and 50 px.
        assertTrue(VisualScene.distanceBetween(bandit, player) < Math.min(far, 50));
    }

    @Test
    public void thePlayersDeathShowsItsNoticeAndReportsTheKiller() throws Exception {
        BattleScene scene = battle(false);
        Unit player = scene.selected, bandit = unit(scene, 12);
        NotificationPanel panel = Phone.room().mainPanel;
        panel.lines[0] = null; // the battle's opening notice has scrolled out
        player.hp = 1;
        // The roll 0 lands the bandit's blow, and with 1 hp the player dies.
        swing(scene, bandit, player, 0);
        assertFalse(player.isAlive());
        // Gives the death notice up to 40 ticks to reach the first line of the panel.
        for (int i = 0; i < 40 && !"你已经阵亡了".equals(panel.lines[0]); i++) {
            tick(scene, 1);
        }
        assertEquals("你已经阵亡了", panel.lines[0]);
        // The server gets the killer's id 12, then the victim's id 1.
        assertEquals("j_kill 12 1", Phone.line("j_kill "));
    }

    @Test
    public void aDeadUnitIsKnockedBackItsWholeRangeBeforeItsDeathIsResolved() throws Exception {
        BattleScene scene = battle(false);
        Unit player = scene.selected, wolf = unit(scene, 11);
        // The player is 40 px left of the wolf, on the same row.
        player.setPosition(wolf.posX - 40, wolf.posY);
        wolf.hp = 0;
        // The wolf's status names the player as the unit it is pushed away from. Range mode 1 is
        // 30 px, and flag 1 starts the reaction.
        wolf.status.node = player;
        wolf.status.rangeMode = 1; // 30 px
        wolf.applyFlag(1);
        int x = wolf.posX;
        for (int i = 0; i < 20 && wolf.status.state != 12; i++) {
            tick(scene, 1);
        }
        // State 12 marks the wolf as laid down; by then it must be 30 px further right, away from
        // the player.
        assertEquals("laid down", 12, wolf.status.state);
        assertEquals(x + 30, wolf.posX);
    }

    @Test
    public void aPhaseThreeSceneKeepsItsFixedSlotsWhenTheyEmpty() {
        VMTask vm = new VMTask();
        // Scene 100 of kind 4, with attribute 1 set to 3.
        VMTaskTest.run(vm, GameServer.create(100, 4).sh(1, 3));
        BattleScene scene = vm.p_parent;
        VMTaskTest.run(vm, GameServer.unit(GameServer.create(1, 3), "hero", 0, 30, 120, -900));
        VMTaskTest.run(vm, GameServer.unit(GameServer.create(11, 7), "wolf", 1000, 120, 50, -910));
        scene.updateAll();
        VMTaskTest.run(vm, new GameServer.Cmd().u16(1).u8(2).u8(3)); // the player leaves
        scene.updateAll();
        // With the player's item gone, the wolf's item is still at MONSTER_SLOT.
        assertSame(unit(scene, 11).node.getItem(), scene.slots.elementAt(BattleScene.MONSTER_SLOT));
    }

    @Test
    public void sceneItemsResolveShapeIdZeroAndAnUnplacedOneLeavesNoEntry() {
        VMTask vm = new VMTask();
        VMTaskTest.run(vm, GameServer.create(100, 4).sh(1, 1));
        BattleScene scene = vm.p_parent;
        byte[] pose = GameServer.holder(-1900, 0, 0, 0, 0, 0, -901);
        vm.parseCommand(pose, 0, pose.length);
        // Item 20 names shape -1900, so shapeAt(0) must give the description stored under -1900.
        ViewNode rock = (ViewNode) VMTaskTest.run(vm, GameServer.create(20, 6).shorts(1, -1900).sh(14, 5).sh(15, 6));
        scene.updateAll();
        assertSame(ObjectStorage.getActionDesc(-1900), rock.shapeAt(0));
        VMTaskTest.run(vm, GameServer.create(20, 6).sh(103, 99)); // a replacement placed by a missing item
        scene.updateAll();
        // The replacement item 20 is placed under item 99, which does not exist, so the scene
        // holds no item with id 20 at all.
        assertNull(scene.findById(20));
    }

    @Test
    public void modeThreeNeedsAFullChargeMeter() throws Exception {
        BattleScene scene = battle(false);
        Unit player = alone(scene);
        tick(scene, 3);
        // The charge is static: reset it, then 29 steps leave it one short of full. The bar test
        // shows 15 steps are 50%, so 30 steps make 100%.
        Combat.resetProgress();
        for (int i = 0; i < 29; i++) {
            Combat.advanceCharge();
        }
        player.status.mode = 3;
        player.status.active = true;
        player.applyFlag(0);
        // Below full charge, flag 0 in active mode 3 starts nothing.
        assertNull(player.entries[0]);
        Combat.advanceCharge();
        assertEquals(100, Combat.getProgressPercent());
        // At 100% the same flag starts a ComboAction in entry 0, locks the player and uses up the
        // whole charge.
        player.applyFlag(0);
        assertTrue(player.entries[0] instanceof ComboAction);
        assertTrue(player.isLocked());
        assertEquals(0, Combat.getProgressPercent());
    }

    @Test
    public void barsFollowHpManaAndCharge() throws Exception {
        BattleScene scene = battle(true);
        // battle(true) gives the scene to the room, whose thread then ticks it, so the player is
        // read under the scene's lock.
        Phone.waitFor("the room to take the battle", () -> Phone.room().currentSession == scene);
        Unit player;
        synchronized (scene) {
            player = alone(scene);
        }
        player.hp = 40;
        player.mana = 10;
        Combat.resetProgress();
        for (int i = 0; i < 15; i++) {
            Combat.advanceCharge();
        }
        // hp 40 of 100 gives 40% and mana 10 gives 20%; each value drives two bars, -729/-730 and
        // -731/-732, and -733 shows charge. The check polls because the room redraws on its own
        // thread.
        Phone.waitFor("hp 40%, mp 20%, charge 50%", () -> bar(-729) == 40 && bar(-730) == 40 && bar(-731) == 20
                && bar(-732) == 20 && bar(-733) == 50);
        player.hp = 100;
        Phone.waitFor("a full hp bar", () -> bar(-729) == 100);
    }

    /** The stand-in's battle run through a VMTask; with toRoom the room takes it as from a reply. */
    private static BattleScene battle(boolean toRoom) throws Exception {
        GameServer.Reply reply = new GameServer.Reply();
        GameServer.battle(reply, "hero");
        VMTask vm = new VMTask();
        // Reads the whole reply into vm, whose p_parent is then the scene the reply built.
        NetworkClient.readResponse(new ByteArrayInputStream(reply.bytes()), -1, null, vm);
        BattleScene scene = vm.p_parent;
        // finish gives the scene to the room, as a reply would. Without it, updateAll applies the
        // new items here, so findById can see them at once.
        if (toRoom) {
            vm.finish();
        } else {
            scene.updateAll();
        }
        return scene;
    }

    private static Unit unit(BattleScene scene, int id) {
        return (Unit) scene.findById(id);
    }

    /** Takes the monsters out and returns the player. */
    private static Unit alone(BattleScene scene) {
        scene.removeItem(scene.findById(11));
        scene.removeItem(scene.findById(12));
        return scene.selected;
    }

    private static void tick(BattleScene scene, int frames) {
        // A frame is one doPendingActions(8), so 3 frames are three 8 ms steps.
        for (int i = 0; i < frames * 8; i += 8) {
            scene.doPendingActions(8);
        }
    }

    private static void key(Unit unit, int angle, boolean released) {
        unit.status.keyCode = angle;
        unit.status.keyHeld = released;
        unit.applyFlag(2);
    }

    /** One blow from source landing on target with these rolls; returns the hp it took. */
    private static int swing(BattleScene scene, Unit source, Unit target, int... rolls) {
        // The shared random is swapped for one that returns the given rolls in order and 99 once
        // they run out. finally puts the old one back.
        ModRandom random = ComboAction.random;
        int[] next = {0};
        ComboAction.random = new ModRandom(0) {
            public int next(int n) {
                return next[0] < rolls.length ? rolls[next[0]++] : 99;
            }
        };
        try {
            ComboAction swing = new ComboAction();
            swing.scene = scene;
            // Aiming at the target's own bounds makes the blow reach it wherever it stands.
            swing.hitTargets = target.getBounds();
            int hp = target.hp;
            swing.onAttack(source, target);
            return hp - target.hp;
        } finally {
            ComboAction.random = random;
        }
    }

    private static void server(GameServer.Cmd command) {
        byte[] bytes = command.bytes();
        // Runs the command in a fresh VMTask, as if the server had sent it.
        new VMTask().parseCommand(bytes, 0, bytes.length);
    }

    private static int bar(int id) {
        // The fill percent kept by the ColorBox drawable stored under this id.
        return ((ColorBox) ObjectStorage.getDrawable(id)).percent;
    }
}
