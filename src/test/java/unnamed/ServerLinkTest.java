/*
 * Checks entering the game over HTTP: the request the MIDlet sends, the BattleWaitScreen shown
 * until the scene arrives, the progress and cancel menu while a reply is only half read, and the
 * notice when Server-URL is unset. Both tests use Phone's shared emulator and reach the main menu
 * through Phone.register or Phone.home.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Entering the game, and the wait screen of a request. */
public class ServerLinkTest {
    @Test
    public void enterTheGameWaitsForTheBattle() throws Exception {
        String name = register();
        // While the lock is held the wait screen must be in mode 1 with no session; once released,
        // the scene must arrive and the screen close.
        synchronized (Phone.server) { // the stand-in answers once we let go
            Phone.choose(-30001, "进入游戏");
            // Waits for the request with the new name before looking for the wait screen.
            Phone.line("kmp chinaquest 2 " + name + " s1");
            Phone.waitFor("the wait screen", () -> screen() != null);
            assertEquals(1, screen().mode);
            assertNull(Phone.room().currentSession);
        }
        Phone.waitFor("the scene", () -> Phone.room().currentSession != null);
        Phone.waitFor("the wait screen to close", () -> screen() == null);
    }

    @Test
    public void waitScreenShowsProgressOffersCancelAndNeedsAnAddress() throws Exception {
        Phone.home();
        byte[] part = {0, 4, -1, -2, 99, 0}; // one record: message 99 to the MIDlet, which ignores it
        // orTimeout fails go after 15 seconds, so the handler's join cannot block the server
        // thread for good.
        CompletableFuture<Object> go = new CompletableFuture<>().orTimeout(15, TimeUnit.SECONDS);
        HttpServer slow = HttpServer.create(new InetSocketAddress(0), 0);
        // The handler declares twice the part's length, sends one part and blocks on go, so the
        // client has read exactly half, which it shows as progress 50.
        slow.createContext("/", x -> {
            x.sendResponseHeaders(200, 2 * part.length);
            OutputStream out = x.getResponseBody();
            out.write(part);
            out.flush();
            go.join();
            out.write(part);
            out.close();
        });
        slow.start();
        String url = System.getProperty("Server-URL");
        // The next 进入游戏 request goes to the slow server instead of GameServer.
        System.setProperty("Server-URL", "http://localhost:" + slow.getAddress().getPort() + "/");
        try {
            Phone.choose(-30001, "进入游戏");
            Phone.waitFor("half the reply from the Server-URL", () -> screen() != null && screen().progress == 50);
            // The right soft key on the wait screen opens cancel menu -30003; 继续等待 keeps the
            // request, then go releases the second part.
            Phone.press(-7);
            Phone.waitFor("the cancel menu", () -> Phone.form(-30003) != null);
            Phone.choose(-30003, "继续等待");
            go.complete(1);
            Phone.waitFor("the end of the reply", () -> screen() == null);

            // Without Server-URL the wait screen shows 未设置服务器地址 and is already closing; one key
            // press dismisses it.
            System.clearProperty("Server-URL");
            Phone.choose(-30001, "进入游戏");
            Phone.waitFor("the notice", () -> screen() != null && "未设置服务器地址".equals(screen().text));
            Thread.sleep(300);
            assertTrue(screen().closing);
            Phone.press(56);
            Phone.waitFor("the wait screen to close", () -> screen() == null);
        } finally {
            // The property, go and the slow server are restored and stopped even after a failure,
            // so later tests reach GameServer again.
            System.setProperty("Server-URL", url);
            go.complete(1);
            slow.stop(0);
        }
    }

    private static BattleWaitScreen screen() {
        return Phone.top(BattleWaitScreen.class);
    }

    private static String register() throws Exception {
        // The name comes from the clock's nanoseconds, up to six digits, so each run registers a
        // new account.
        String name = "s" + System.nanoTime() % 1000000;
        Phone.register(name);
        return name;
    }
}
