/*
 * Stand-in for the game's server, not the server itself: a small HTTP server on localhost that
 * keeps accounts and sessions in memory and answers each line the client posts with commands in
 * the client's own format (a u16 length before each command), enough for every job of the client
 * to run. Every line it receives and every reply it sends is printed on standard output.
 *
 *   java stubs/GameServer.java <port>               serve http://localhost:<port>/
 *   java stubs/GameServer.java resources <folder>   write the client's resource files there
 *
 * The resource files (data.b, main.eb, fh.eb, fa.eb and blank placeholder PNGs) are written by the
 * same command builder, since they hold commands in the same format.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameServer {
    public static final int APP = -2, PLAYER = 1, SCENE = 100;
    // item record keys, list attributes (Sprite) and item attributes (ViewItem)
    public static final int LABEL = 10, COMMAND = 14, INPUT = 15, LIST = 16, CHOICE = 17;

    /** Lines received, in order, for whoever runs the server in-process. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> accounts = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    HttpServer http;
    int nextSession = 1;

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("resources")) {
            writeResources(new File(args[1]));
            return;
        }
        new GameServer().start(Integer.parseInt(args[0]));
        System.out.println("stand-in game server on http://localhost:" + args[0] + "/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String sid = cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1);
        if (sid == null || !sessions.containsKey(sid)) {
            sid = Integer.toString(nextSession++);
            sessions.put(sid, null);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid);
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply = new Reply();
        for (String line : body.split("\n")) {
            if (!line.isEmpty()) {
                received.add(line);
                System.out.println("recv " + line);
                answer(sid, line.split(" "), reply);
            }
        }
        byte[] data = reply.bytes();
        System.out.println("sent " + reply.count + " commands, " + data.length + " bytes");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** One line: its words are the client's command and parameters. */
    synchronized void answer(String sid, String[] w, Reply reply) {
        String user = sessions.get(sid);
        switch (w[0]) {
            case "kmp":
                String name = w[3];
                if (w[2].equals("0")) {
                    if (accounts.containsKey(name)) {
                        refuse(reply, "用户名已被使用");
                    } else {
                        accounts.put(name, w[4]);
                        sessions.put(sid, name);
                        reply.add(form(label("注册成功，欢迎 " + name), ok("确定", null)));
                    }
                } else if (w[2].equals("1") && !w[4].equals(accounts.get(name))) {
                    refuse(reply, "用户名或口令错误");
                } else if (w[2].equals("2") && !accounts.containsKey(name)) {
                    refuse(reply, "请先注册或登录");
                } else {
                    sessions.put(sid, name);
                    battle(reply, name);
                }
                break;
            case "j_timerequest":
            case "kmq":
                break;
            case "j_kill":
                // j_kill <killer> <killed>
                if (w[1].equals(Integer.toString(PLAYER))) {
                    reply.add(notice(2, "击败了对手 " + w[2], -740, say("j_reward")));
                } else {
                    reply.add(notice(3, "你被 " + w[1] + " 击败了"));
                }
                break;
            case "j_reward":
                reply.add(notice(1, "获得经验 10"));
                break;
            case "j_quick":
                reply.add(notice(1, "快捷键 " + user));
                break;
            case "j_stat":
                // a batch that stops once the stat page is found missing
                reply.add(call(APP, 20).list(0, statPage(), call(APP, 22).sh(0, 0).sh(0, -132).bytes(),
                        notice(1, "请分配属性点")));
                break;
            case "j_setstat":
                reply.add(notice(1, "属性已保存 " + String.join(" ", List.of(w).subList(1, w.length))));
                break;
            case "feedback_form":
                reply.add(form(label("请留下您的意见"), input("name", "称呼", 0), input("phone", "电话", 3),
                        input("code", "密码", 2), choice("kind", "类型:2", "建议:1\n错误:2\n其他:3"),
                        ok("确定", say("feedback %hero%")), back()));
                break;
            case "feedback":
                reply.add(notice(1, "已收到留言: " + String.join(" ", List.of(w).subList(1, w.length))));
                break;
            case "j_save":
                // the save sequence: check space, save each record, close with the label
                reply.add(call(APP, 26).sh(0, 1024).str(0, "v1"));
                for (byte[] kept : new byte[][] {store(pauseMenu()), colorBox(-603, 60, 8, 255, 255, 0)}) {
                    reply.add(call(APP, 28).bin(0, kept));
                }
                reply.add(call(APP, 27));
                reply.add(notice(1, "资源已保存"));
                break;
            default:
                reply.add(notice(1, "未知命令 " + w[0]));
        }
    }

    static void refuse(Reply reply, String text) {
        reply.add(form(label(text), ok("确定", null)));
        reply.add(call(APP, 12));
    }

    /** Everything a battle needs, then the scene with the player, two monsters and a rock. */
    public static void battle(Reply reply, String name) {
        reply.add(call(APP, 14).sh(0, -12));
        reply.add(call(APP, 14).sh(0, -13));
        reply.add(store(create(-11, 28).record(LIST, attrs().sh(70, 2).sh(71, 176).sh(72, 24)
                .sh(79, -720).sh(80, 50).sh(81, 5)).bytes()));
        reply.add(call(APP, 14).sh(0, -11));
        reply.add(store(gameMenu()));
        reply.add(store(pauseMenu()));
        reply.add(call(APP, 18).sh(0, 12).bin(0, say("j_quick")));
        reply.add(call(APP, 24).str(0, "hero").str(0, name));
        reply.add(call(APP, 17).sh(0, 0).str(0, "战斗开始").sh(0, 0).bin(0, new byte[0]).str(0, name));
        reply.add(create(SCENE, 4).sh(1, 1).str(5, "新手村"));
        reply.add(create(30, 5).sh(44, -931).sh(14, 0).sh(15, 0));
        reply.add(unit(create(PLAYER, 3), name, 0, 30, 120, -900).sh(7, 20).sh(8, 1));
        reply.add(unit(create(11, 7), "野狼", 1000, 120, 50, -910).sh(7, 4).sh(8, 1)
                .shorts(2, PLAYER).bin(51, say("j_kill " + PLAYER + " 11")));
        reply.add(unit(create(12, 12), "山贼", 1000, 130, 140, -910).sh(7, 4).sh(8, 1)
                .shorts(2, PLAYER).bin(51, say("j_kill " + PLAYER + " 12")));
        reply.add(create(20, 6).sh(44, -930).sh(14, 80).sh(15, 100));
    }

    /** A unit drawn with the motions from base (poses from base - 100, idle pose base - 1). */
    public static Cmd unit(Cmd c, String name, int side, int x, int y, int base) {
        int shapes = base - 100;
        int[] ids = new int[14];
        ids[0] = shapes - 1;
        ids[1] = shapes - 2;
        for (int i = 2; i <= 7; i++) {
            ids[i] = shapes - 3;
        }
        ids[11] = shapes - 4;
        ids[12] = shapes - 5;
        ids[13] = shapes - 6;
        return c.shorts(1, ids).sh(44, base - 1).str(5, name).sh(6, 100).sh(20, 100).sh(97, 50).sh(86, 50).sh(10, side)
                .sh(99, 1).sh(14, x).sh(15, y);
    }

    public static byte[] gameMenu() {
        return menu(-10, 0, item("属性", say("j_stat"), "分配属性点"), item("留言", say("feedback_form"), "给我们留言"),
                item("保存资源", say("j_save"), "把资源存在手机里"), close("返回"));
    }

    public static byte[] pauseMenu() {
        return menu(-30002, 8, close("继续"), item("离开战斗", call(APP, 0).bytes(), "回到主菜单"),
                item("退出游戏", call(APP, 48).bytes(), null));
    }

    public static byte[] menu(int id, int flags, Cmd... items) {
        Cmd c = create(id, 8).record(LIST, attrs().sh(70, 1).sh(71, 120).sh(72, 100)
                .sh(73, flags).sh(79, -602).sh(80, 12).sh(81, 10).sh(82, 18).sh(83, 6));
        for (Cmd item : items) {
            c.record(LABEL, item);
        }
        return c.bytes();
    }

    public static byte[] statPage() {
        Cmd c = create(-132, 8).record(LIST, attrs().sh(70, 1).sh(71, 160).sh(72, 170).sh(79, -604)
                .sh(80, 10).sh(81, 8).sh(82, 16).sh(83, 9)
                .shorts(85, 140, 10, 140, 150, -32768, -32768, -32768, -32768));
        String[] names = {"力量", "敏捷", "点数", "体力", "智力", "剩余"};
        int[] values = {5, 5, 3, 5, 5, 3};
        for (int i = 0; i < 6; i++) {
            c.record(INPUT, attrs().str(6, names[i]).str(5, Integer.toString(values[i])));
        }
        int[][] codes = {{6, 8}, {11, 13}, {18, 20}, {23, 25}};
        String[] stats = {"力量", "敏捷", "体力", "智力"};
        for (int i = 0; i < 4; i++) {
            c.record(LABEL, attrs().str(5, stats[i] + " +").sh(12, codes[i][0]).bin(9, new byte[0]));
            c.record(LABEL, attrs().str(5, stats[i] + " -").sh(12, codes[i][1]).bin(9, new byte[0]));
        }
        c.record(LABEL, attrs().str(5, "确定").bin(9, say("j_setstat ")).sh(13, 1));
        return c.bytes();
    }

    // ---- the client's resource files -------------------------------------------------------

    static void writeResources(File dir) throws IOException {
        dir.mkdirs();
        Reply data = new Reply();
        data.add(create(0, 24).record(LIST, attrs().sh(70, 1).sh(71, 120).sh(72, 40).sh(73, 8)
                .sh(79, -601).sh(80, 10).sh(81, 10)));
        // the room-scene template: ResourceLoader patches the width, height and drawable id
        data.add(create(0, 8).record(LIST, attrs().sh(70, 1).sh(71, 0).sh(72, 0).sh(73, 0).sh(79, 0)));
        Files.write(new File(dir, "data.b").toPath(), data.bytes());
        Files.write(new File(dir, "main.eb").toPath(), mainMenu().bytes());
        Files.write(new File(dir, "fh.eb").toPath(), statusArt().bytes());
        Files.write(new File(dir, "fa.eb").toPath(), battleArt().bytes());
        for (String png : new String[] {"logo1", "logo2", "main_menu"}) {
            blank(new File(dir, png + ".png"), 176, 220);
        }
        blank(new File(dir, "main_left.png"), 8, 8);
        blank(new File(dir, "main_right.png"), 8, 8);
    }

    static void blank(File file, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        ImageIO.write(image, "png", file);
    }

    static Reply mainMenu() {
        Reply r = new Reply();
        r.add(call(APP, 29));
        r.add(colorBox(-601, 120, 40, 32, 32, 64));
        r.add(colorBox(-602, 120, 100, 224, 224, 240));
        r.add(colorBox(-604, 160, 170, 224, 224, 240));
        r.add(colorBox(-702, 8, 3, 0, 0, 255));
        r.add(colorBox(-712, 8, 3, 0, 0, 255));
        r.add(store(menu(-30003, 0, item("返回主菜单", call(APP, 0).bytes(), null), close("继续等待"))));
        Cmd register = create(0, 23).record(INPUT, attrs().str(6, "user").str(5, "用户名"))
                .record(INPUT, attrs().str(6, "pass").str(5, "口令").sh(8, 2))
                .record(INPUT, attrs().str(6, "pass2").str(5, "确认口令").sh(8, 2))
                .record(COMMAND, attrs().str(5, "确定").sh(7, 0)).record(COMMAND, attrs().str(5, "返回").sh(7, 1));
        Cmd login = create(0, 25).record(INPUT, attrs().str(6, "user").str(5, "用户名"))
                .record(INPUT, attrs().str(6, "pass").str(5, "口令").sh(8, 2))
                .record(COMMAND, attrs().str(5, "确定").sh(7, 0)).record(COMMAND, attrs().str(5, "返回").sh(7, 1));
        // the help pages are sub pages of the help screen, kept to be dispatched from each other
        r.add(store(create(-30011, 26).record(LIST, attrs().sh(73, 2).sh(83, 5))
                .record(LABEL, attrs().str(5, "2 4 6 8 移动"))
                .record(LABEL, attrs().str(5, "1 3 7 攻击"))
                .record(LABEL, attrs().str(5, "左软键 游戏菜单"))
                .record(LABEL, attrs().str(5, "右软键 返回"))
                .record(LABEL, item("下一页", call(APP, 14).sh(0, -30012).bytes(), "操作")).bytes()));
        r.add(store(create(-30012, 26).record(LIST, attrs().sh(73, 2).sh(83, 5))
                .record(LABEL, attrs().str(5, "5 执行提示的动作"))
                .record(LABEL, attrs().str(5, "9 快捷键"))
                .record(LABEL, item("上一页", call(APP, 14).sh(0, -30011).bytes(), "战斗")).bytes()));
        Cmd help = create(-30010, 22).record(LIST, attrs().sh(70, 1).sh(71, 176).sh(72, 220).sh(79, -32003)
                .sh(80, 20).sh(81, 40).sh(82, 20).sh(83, 4).shorts(85, 84, 24, 84, 130, -32768, -32768, -32768,
                -32768)).record(LABEL, attrs().str(5, "帮助").sh(14, 72).sh(15, 10)
                .bin(9, call(APP, 14).sh(0, -30011).bytes()));
        r.add(create(-30001, 8).record(LIST, attrs().sh(70, 1).sh(71, 176).sh(72, 220).sh(73, 4)
                .sh(79, -32003).sh(80, 50).sh(81, 60).sh(82, 24).sh(83, 4)
                .shorts(85, 84, 44, 84, 160, -32768, -32768, -32768, -32768))
                .record(LABEL, item("注册", register.bytes(), "新用户注册"))
                .record(LABEL, item("登录", login.bytes(), "用已有帐号登录"))
                .record(LABEL, item("进入游戏", call(APP, 10).str(0, "s1").bytes(), "用保存的帐号进入"))
                .record(LABEL, item("帮助", help.bytes(), null))
                .record(LABEL, item("退出", call(APP, 48).bytes(), null)));
        return r;
    }

    /**
     * fh.eb: the status panel's palette, bars, soft-key overlays and the notice icon. The overlays
     * (-722) lie under covers (-723, -724) that the panel hides while a soft key is down. The
     * charge bar has an image of its own (-734), over its frame: -726 while charging, -725 full.
     */
    static Reply statusArt() {
        Reply r = new Reply();
        r.add(colorBox(-721, 176, 24, 32, 32, 64));
        r.add(colorBox(-722, 10, 22, 255, 255, 0));
        r.add(colorBox(-723, 10, 22, 32, 32, 64));
        r.add(colorBox(-724, 10, 22, 32, 32, 64));
        r.add(colorBox(-725, 4, 20, 255, 255, 255));
        r.add(colorBox(-726, 4, 20, 96, 96, 96));
        r.add(colorBox(-727, 6, 6, 255, 0, 0));
        r.add(colorBox(-729, 30, 5, 255, 0, 0));
        r.add(colorBox(-730, 30, 1, 255, 160, 160));
        r.add(colorBox(-731, 30, 5, 0, 96, 255));
        r.add(colorBox(-732, 30, 1, 160, 200, 255));
        r.add(colorBox(-733, 4, 20, 255, 200, 0));
        r.add(colorBox(-740, 10, 10, 0, 255, 0));
        r.add(create(-734, 1).u16(3).raw(0, 0, 0, 0, -733, 0, 0));
        r.add(create(-720, 1).u16(3).raw(0, -721, 1, 1, -726, 12, 2, -725, 12, 2, -734, 12, 2, -722, 166, 1,
                -722, 0, 1, -723, 166, 1, -724, 0, 1, -727, 160, 9, -729, 18, 4, -730, 18, 4, -731, 18, 14,
                -732, 18, 14));
        return r;
    }

    /** fa.eb: bodies, collision boxes, motions and poses of the player, the monsters and a rock. */
    static Reply battleArt() {
        Reply r = new Reply();
        r.add(colorBox(-801, 16, 24, 0, 200, 255));
        r.add(colorBox(-802, 16, 24, 220, 60, 60));
        r.add(colorBox(-803, 24, 16, 128, 128, 128));
        r.add(colorBox(-804, 20, 20, 255, 140, 0));
        r.add(colorBox(-805, 6, 6, 255, 255, 255));
        r.add(colorBox(-806, 16, 24, 255, 255, 255));
        r.add(colorBox(-807, 24, 10, 80, 80, 80));
        r.add(rect(-811, 0, 0, 16, 24));
        r.add(rect(-812, 0, 0, 24, 16));
        r.add(rect(-817, 0, 0, 20, 20));
        // hit boxes facing right, up, left and down
        int[][] hit = {{12, 4, 18, 16}, {-1, -14, 18, 18}, {-14, 4, 18, 16}, {-1, 20, 18, 18}};
        for (int d = 0; d < 4; d++) {
            r.add(rect(-813 - d, hit[d][0], hit[d][1], hit[d][2], hit[d][3]));
        }
        motions(r, -900, -801, -1000);
        motions(r, -910, -802, -1010);
        r.add(anim(-930, 1, frame(0, 100, -812, 0, 0, -803, 0, 0)));
        // the ground: a field drawn first, with no collision box
        r.add(colorBox(-808, 176, 196, 60, 140, 60));
        r.add(anim(-931, 1, frame(0, 100, 0, 0, 0, -808, 0, 0)));
        int[] burst = frame(0, 10, -817, 0, 0, -804, 0, 0);
        r.add(anim(-920, 3, burst, burst, burst));
        return r;
    }

    /** Motions of one kind of unit (animations from base, poses from poses) drawn with body. */
    static void motions(Reply r, int base, int body, int poses) {
        r.add(anim(base - 1, 1, frame(0, 50, -811, 0, 0, body, 0, 0)));
        r.add(anim(base - 2, 2, frame(3, 8, -811, 0, 0, body, 0, 0), frame(3, 8, -811, 0, 0, body, 0, 1)));
        // facing right, up, left and down: the hit box, the body, and a flash where it strikes
        int[][] flash = {{24, 9}, {5, -10}, {-14, 9}, {5, 28}};
        int[][] attack = new int[8][];
        for (int d = 0; d < 4; d++) {
            attack[2 * d] = frame(0, 12, -813 - d, 0, 0, body, 0, 0, -805, flash[d][0], flash[d][1]);
            attack[2 * d + 1] = frame(0, 12, -813 - d, 0, 0, body, 0, 0, 0, 0, 0);
        }
        r.add(anim(base - 3, 2, attack));
        r.add(anim(base - 4, 1, frame(0, 15, -811, 0, 0, -806, 0, 0)));
        r.add(anim(base - 5, 1, frame(0, 30, -811, 0, 0, -807, 0, 8)));
        r.add(holder(poses - 1, 0, 0, 0, 0, 0, base - 1));
        r.add(holder(poses - 2, 0, 0, 0, 0, 0, base - 2));
        r.add(holder(poses - 3, 24, 20, 0, 0, 0, base - 3));
        r.add(holder(poses - 4, 0, 0, 0, 0, 0, base - 4));
        r.add(holder(poses - 5, 0, 0, 0, 0, 0, base - 5));
        r.add(holder(poses - 6, 24, 30, 1, 60, -920, 0, base - 3, base - 3));
    }

    /**
     * A frame: how far it moves, how long it lasts, then (drawable id, dx, dy) triples, the first
     * its collision box.
     */
    public static int[] frame(int move, int duration, int... triples) {
        int[] f = new int[2 + triples.length];
        f[0] = move;
        f[1] = duration;
        System.arraycopy(triples, 0, f, 2, triples.length);
        return f;
    }

    /** An animation played once: perDirection frames for each direction given, in order. */
    public static byte[] anim(int id, int perDirection, int[]... frames) {
        Cmd c = create(id, 2).raw(1, perDirection, (frames[0].length - 2) / 3, 1);
        for (int[] f : frames) {
            c.raw(f);
        }
        return c.bytes();
    }

    public static byte[] holder(int id, int width, int recovery, int counter, int chance, int effect, int... anims) {
        Cmd c = create(id, 14).raw(width, recovery, counter, chance, effect, 0);
        return c.raw(anims).bytes();
    }

    public static byte[] colorBox(int id, int w, int h, int red, int green, int blue) {
        return create(id, 1).u16(5).raw(w, h, red, green, blue).bytes();
    }

    public static byte[] rect(int id, int x, int y, int w, int h) {
        return create(id, 1).u16(1).raw(x, y, w, h).bytes();
    }

    // ---- command builder --------------------------------------------------------------------

    public static Cmd create(int id, int version) {
        return new Cmd().u16(id).u8(1).u8(version);
    }

    public static Cmd call(int id, int kind) {
        return new Cmd().u16(id).u8(kind).u8(0);
    }

    public static Cmd attrs() {
        return new Cmd();
    }

    /** Message 25: the client sends text (plus any form values) to the server. */
    public static byte[] say(String text) {
        return call(APP, 25).str(0, text).bytes();
    }

    /** The store wrapper: the client keeps the command to run when its id is dispatched. */
    public static byte[] store(byte[] command) {
        return call(APP, 15).u16(command.length).raw(command).bytes();
    }

    public static byte[] notice(int priority, String text) {
        return call(APP, 17).sh(0, priority).str(0, text).bytes();
    }

    public static byte[] notice(int priority, String text, int icon, byte[] action) {
        return call(APP, 17).sh(0, priority).str(0, text).sh(0, icon).bin(0, action).bytes();
    }

    public static Cmd item(String text, byte[] data, String hint) {
        Cmd c = attrs().str(5, text).bin(9, data);
        return hint == null ? c : c.str(87, hint);
    }

    /** An item that only closes its page. */
    public static Cmd close(String text) {
        return attrs().str(5, text).bin(9, new byte[0]).sh(13, 1);
    }

    public static byte[] form(Cmd... records) {
        Cmd c = create(0, 9);
        for (Cmd record : records) {
            c.raw(record.bytes());
        }
        return c.bytes();
    }

    public static Cmd label(String text) {
        return attrs().record(LABEL, attrs().str(5, text));
    }

    public static Cmd input(String name, String title, int flags) {
        return attrs().record(INPUT, attrs().str(6, name).str(5, title).sh(8, flags));
    }

    public static Cmd choice(String name, String value, String options) {
        return attrs().record(CHOICE, attrs().str(6, name).str(5, value).str(11, options));
    }

    public static Cmd ok(String text, byte[] data) {
        Cmd c = attrs().str(5, text).sh(7, 0);
        return attrs().record(COMMAND, data == null ? c : c.bin(9, data));
    }

    public static Cmd back() {
        return attrs().record(COMMAND, attrs().str(5, "返回").sh(7, 1));
    }

    public static class Cmd {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Cmd u8(int v) {
            out.write(v);
            return this;
        }

        public Cmd u16(int v) {
            out.write(v >> 8);
            out.write(v);
            return this;
        }

        public Cmd raw(int... shorts) {
            for (int v : shorts) {
                u16(v);
            }
            return this;
        }

        public Cmd raw(byte[] data) {
            out.writeBytes(data);
            return this;
        }

        public Cmd sh(int name, int value) {
            return u8(2).u8(name).u16(value);
        }

        public Cmd str(int name, String value) {
            byte[] b = value.getBytes(StandardCharsets.UTF_8);
            return u8(4).u8(name).u16(b.length).raw(b);
        }

        public Cmd bin(int name, byte[] value) {
            return u8(8).u8(name).u16(value.length).raw(value);
        }

        public Cmd shorts(int name, int... values) {
            return u8(6).u8(name).u16(values.length).raw(values);
        }

        public Cmd list(int name, byte[]... blocks) {
            u8(10).u8(name).u16(blocks.length);
            for (byte[] b : blocks) {
                u16(b.length).raw(b);
            }
            return this;
        }

        /** A list or form record: key, u16 length, attributes. */
        public Cmd record(int key, Cmd attributes) {
            byte[] b = attributes.bytes();
            return u8(key).u16(b.length).raw(b);
        }

        public byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** Commands framed with a u16 length each, as files and replies carry them. */
    public static class Reply {
        final Cmd frames = new Cmd();
        int count;

        public void add(Cmd c) {
            add(c.bytes());
        }

        public void add(byte[] command) {
            frames.u16(command.length).raw(command);
            count++;
        }

        public byte[] bytes() {
            return frames.bytes();
        }
    }
}
