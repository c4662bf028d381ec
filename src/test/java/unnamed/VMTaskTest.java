/*
 * Feeds byte commands built with GameServer's helpers straight into a new VMTask, with no
 * emulator, and checks the objects and values they produce. One test builds a scene and a unit
 * placed in it, one shows that malformed input yields FALSE_VALUE, and one decodes big-endian
 * numbers and a call's arguments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.GameServer;

/** The core: byte commands build and fill the project's objects. */
public class VMTaskTest {
    @Test
    public void createCommandBuildsAndFillsAnObject() {
        VMTask vm = new VMTask();
        run(vm, GameServer.create(100, 4).sh(1, 1).str(5, "field"));
        // Creating type 100 sets p_parent, the scene the next created unit is bound to.
        BattleScene scene = vm.p_parent;
        assertEquals("field", scene.title);
        assertEquals(1, scene.phase);

        // The attributes land in Combat fields: 6 hp, 20 maxHp, 10 side, 14 and 15 the position,
        // and 60 a byte attachment.
        Object unit = run(vm, GameServer.create(7, 3).shorts(1, 0, -1002).str(5, "hero")
                .sh(6, 40).sh(20, 90).sh(10, 1000).sh(14, 12).sh(15, 34).bin(60, new byte[] {1}));
        Combat hero = (Combat) unit;
        assertEquals(new Integer(7), hero.typeTag);
        assertEquals("hero", hero.text);
        assertEquals(40, hero.hp);
        assertEquals(90, hero.maxHp);
        assertEquals(1000, hero.side);
        assertEquals(12, hero.posX);
        assertEquals(34, hero.posY);
        assertEquals(1, hero.getAttachment(60)[0]);
        assertSame("waits in the scene until the canvas places it", hero.bindings.getItem(), scene.items);
    }

    @Test
    public void brokenCommandsAreRefused() {
        VMTask vm = new VMTask();
        assertSame(VMTask.FALSE_VALUE, vm.parseCommand(new byte[0], 0, 0));
        // a header cut short, an unknown version, and an attribute whose value runs past the end
        assertSame(VMTask.FALSE_VALUE, vm.parseCommand(new byte[] {0, 1, 1}, 0, 3));
        assertSame(VMTask.FALSE_VALUE, run(vm, GameServer.create(1, 99)));
        // The whole command is valid; cutting its last two bytes leaves the string value running
        // past the given length.
        byte[] cut = bytes(GameServer.create(100, 4).str(5, "field"));
        assertSame(VMTask.FALSE_VALUE, vm.parseCommand(cut, 0, cut.length - 2));
    }

    @Test
    public void attributeValuesDecode() {
        int[] used = new int[1];
        // 0x80 0x01 reads as -32767 signed and 32769 unsigned; from offset 2, bytes 0, 1, 0xff,
        // 0xff make 0x0001ffff = 131071, and used reports 4 bytes read.
        byte[] data = {(byte) 0x80, 0x01, 0, 1, (byte) 0xff, (byte) 0xff};
        assertEquals(-32767, VMTask.readShort(data, 0, data.length, used));
        assertEquals(32769, VMTask.readUShort(data, 0, data.length, used));
        assertEquals(131071, VMTask.readInt(data, 2, data.length, used));
        assertEquals(4, used[0]);
        Object[] args = new Object[5];
        byte[] call = bytes(GameServer.call(-2, 25).str(0, "hi").sh(0, -5).bin(0, new byte[] {9}));
        // Starting at offset 4, readArgs returns the count of arguments it read and types each
        // one: a String, an Integer and a byte array.
        assertEquals(3, VMTask.readArgs(args, call, 4, call.length));
        assertEquals("hi", args[0]);
        assertEquals(new Integer(-5), args[1]);
        assertTrue(((byte[]) args[2])[0] == 9);
    }

    /**
     * Encodes the command and parses it whole, returning what parseCommand yields.
     */
    static Object run(VMTask vm, GameServer.Cmd command) {
        byte[] bytes = command.bytes();
        return vm.parseCommand(bytes, 0, bytes.length);
    }

    static byte[] bytes(GameServer.Cmd command) {
        return command.bytes();
    }
}
