/*
 * Checks what the MIDlet keeps in RMS and in its caches: resources saved in one JVM and found by
 * the next, a save asking for more room than exists, a battle reply loading resources and
 * variables, and stored forms and batches gated on open forms. The first test runs this class's
 * main twice in child JVMs sharing one user.home, first to save and then to load, and compares the
 * RMS line each prints. The other tests use the shared emulator in this JVM, with commands fed
 * through Phone.run.
 */
package unnamed;

import static org.junit.Assert.*;
import static stubs.GameServer.*;
import static unnamed.Phone.run;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import stubs.GameServer;

/** Saved resources, cached commands, resource sets, batches and variables. */
public class StorageTest {
    @Test
    public void savedResourcesRunAgainOnTheNextStart() throws Exception {
        // A fresh user.home, so the file RMS starts empty and both runs see the same records;
        // afterwards it is deleted deepest path first.
        File home = Files.createTempDirectory("phone").toFile();
        try {
            // The save run leaves two records and label v1; the load run finding -30002 cached and
            // -603 built as well shows the saved resources ran again at start.
            assertEquals("RMS 2 v1", phone(home, "save"));
            assertEquals("RMS 2 v1 -30002 -603", phone(home));
        } finally {
            Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    public void aSaveWithoutRoomKeepsNoRecordAndNoLabel() throws Exception {
        Phone.start();
        run(call(APP, 26).u8(12).u8(0).u16(0x7fff).u16(0xffff).str(0, "v2").bytes()); // more room than any phone has
        run(call(APP, 28).bin(0, colorBox(-605, 6, 6, 0, 0, 0)).bytes());
        run(call(APP, 27).bytes());
        // The record's command still runs, creating -605, yet nothing is stored and label 86 reads
        // 0.
        assertTrue("the record still runs", ObjectStorage.getObject(-605) instanceof ColorBox);
        assertEquals(0, records());
        assertEquals("0", SaveStore.readInfo((byte) 86));
    }

    @Test
    public void battleReplyLoadsResourceSetsRunsStoredCommandsAndSetsVariables() throws Exception {
        Phone.start();
        assertNull(ObjectStorage.getObject(-720));
        // The reply is parsed between reset and finish, as Phone.run does; -720 was absent before,
        // so its presence afterwards comes from the reply.
        Reply reply = new Reply();
        GameServer.battle(reply, "ann");
        VMTask vm = VMTask.getInstance();
        vm.reset();
        NetworkClient.readResponse(new ByteArrayInputStream(reply.bytes()), -1, null, vm);
        vm.finish();
        assertTrue("/fh.eb", ObjectStorage.getObject(-720) instanceof TiledImage);
        assertNotNull("/fa.eb", ObjectStorage.getAnimation(-901));
        assertNotNull("the stored -11", Phone.room().mainPanel);
        // %hero% becomes ann, the variable the reply set; the unknown %nope% stays as written.
        run(say("j_echo %hero% %nope%"));
        assertEquals("j_echo ann %nope%", Phone.line("j_echo"));
    }

    @Test
    public void storedFormsOpenOnDispatchAreRefilledAndGateBatches() throws Exception {
        Phone.start();
        // Storing only keeps the definition of form -40, so it stays closed until command 14
        // dispatches it.
        run(store(menu(-40, 0, close("甲"))));
        assertNull(Phone.form(-40));
        run(call(APP, 14).sh(0, -40).bytes());
        NavigationPage page = (NavigationPage) Phone.form(-40);
        assertEquals("甲", Phone.selected(page));
        // A new definition stored while -40 is open refills the same page object instead of
        // opening another form.
        run(store(menu(-40, 0, close("乙"))));
        Phone.waitFor("the open form refilled", () -> "乙".equals(Phone.selected(page)));
        assertSame(page, Phone.form(-40));
        // In the command 20 list each store follows a command 22 naming a form; -41 follows the
        // one naming open -40 and -43 the one naming -42, which is not open, so only -41 reaches
        // PacketCache.
        byte[] present = call(APP, 22).sh(0, 0).sh(0, -40).bytes(), missing = call(APP, 22).sh(0, 0).sh(0, -42).bytes();
        run(call(APP, 20).list(0, present, store(menu(-41, 0)), missing, store(menu(-43, 0))).bytes());
        page.disable();
        assertTrue(PacketCache.contains((short) -41));
        assertFalse(PacketCache.contains((short) -43));
    }

    /** A later start: this class's main in a new JVM, with RMS in files under home. */
    static String phone(File home, String... args) throws Exception {
        File out = new File(home, "out.txt");
        String java = System.getProperty("java.home") + "/bin/java";
        // Uses surefire's test class path when set, else this JVM's class path.
        String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        ProcessBuilder pb = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", path,
                StorageTest.class.getName(), args.length > 0 ? args[0] : "load");
        Process p = pb.redirectErrorStream(true).redirectOutput(out).start();
        // A hung child is killed after 60 seconds; its output is still read, and with no RMS line
        // the result is none.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return Files.readAllLines(out.toPath()).stream().filter(l -> l.startsWith("RMS")).findFirst().orElse("none");
    }

    public static void main(String[] args) throws Exception {
        try {
            // File-backed RMS places the records under the user.home set by phone(). save runs
            // j_save and waits for label v1; load prints the record count, the label and whether
            // -30002 and -603 came back.
            Phone.start("--rms", "file");
            if (args[0].equals("save")) {
                run(say("j_save"));
                Phone.waitFor("the label", () -> "v1".equals(SaveStore.readInfo((byte) 86)));
                System.out.println("RMS " + records() + " v1");
            } else {
                System.out.println("RMS " + records() + " " + SaveStore.readInfo((byte) 86)
                        + (PacketCache.contains((short) -30002) ? " -30002" : "")
                        + (ObjectStorage.getObject(-603) instanceof ColorBox ? " -603" : ""));
            }
        } finally {
            // Ends the JVM even after a failure, so the parent's wait returns.
            System.exit(0);
        }
    }

    /**
     * Opens gres.rs without creating it; a missing store or any error counts as 0 records.
     */
    static int records() {
        try {
            RecordStore store = RecordStore.openRecordStore("gres.rs", false);
            int n = store.getNumRecords();
            store.closeRecordStore();
            return n;
        } catch (Exception e) {
            return 0;
        }
    }
}
