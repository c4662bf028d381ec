/*
 * Drives the headless MIDlet with key presses to check the main menu's paging and help pages, a
 * nested choice page closed by the right soft key, the stat allocator's limits, and the in-battle
 * menu that sends stat points to the server. All tests share one emulator and one room started by
 * Phone.start, so the selection and open forms carry from one test to the next. Running by name
 * order keeps f and g, whose battle() logs in and stays in the battle, after the menu tests.
 * Assertions read the room's fields right after a press and rely on the sleeps inside press for
 * the canvas to handle the key.
 */
package unnamed;

import static org.junit.Assert.*;
import static stubs.GameServer.*;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Menus and pages, and stat points; the tests in a battle run last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * MIDP key codes: the digit keys 2, 8, 4, 6 and 5 used as directions and fire, then the left
     * and right soft keys.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LSOFT = -6, RSOFT = -7;

    @Test
    public void a_mainMenuKeysAndHelpPages() throws Exception {
        // DOWN and UP move within the list, while RIGHT from 注册 lands on 退出 and LEFT from there on
        // 帮助.
        NavigationPage menu = menu();
        assertEquals("注册", selected(menu));
        press(DOWN);
        assertEquals("登录", selected(menu));
        press(UP);
        press(RIGHT);
        assertEquals("退出", selected(menu));
        press(LEFT);
        assertEquals("帮助", selected(menu));
        press(FIRE);
        // Firing on 帮助 opens form -30010, whose first page -30011 has five items with 下一页
        // selected; firing that shows page -30012.
        NavigationPage help = (NavigationPage) form(-30010);
        assertEquals(-30011, help.getTopPage().netId);
        assertEquals(5, help.getTopPage().items.size());
        assertEquals("下一页", selected(help));
        press(FIRE);
        assertEquals(-30012, help.getTopPage().netId);
        // The first right soft key closes the whole help form, not only its second page, and a
        // second press leaves the main menu open.
        press(RSOFT);
        assertNull(form(-30010));
        press(RSOFT);
        assertSame("the main menu stays", menu, top(NavigationPage.class));
    }

    @Test
    public void b_pagingStopsAtTheEnds() throws Exception {
        NavigationPage menu = menu();
        // The selection starts wherever earlier tests left it, so the four UP presses overrun the
        // first item and must stop at cursor 0.
        press(LEFT);
        for (int i = 0; i < 4; i++) {
            press(UP);
        }
        assertEquals("注册", selected(menu));
        assertEquals(0, menu.cursor);
        // RIGHT twice and DOWN reach the last item, 退出 at cursor 4; UP from there returns to 帮助 on
        // a page of two items.
        press(RIGHT);
        press(RIGHT);
        press(DOWN);
        assertEquals("退出", selected(menu));
        assertEquals(4, menu.cursor);
        press(UP);
        assertEquals("帮助", selected(menu));
        assertEquals(2, menu.items.size());
    }

    @Test
    public void c_pagingArrowsBlinkWhereThereIsMore() throws Exception {
        // The array is the menu's own, so the waitFor lambdas see its live values. After LEFT only
        // the down arrow swings from y 160 to 162 and back; after RIGHT only the up arrow swings
        // from 44 to 42 and back.
        short[] arrows = menu().positions; // x, y of the up arrow, then of the down arrow
        press(LEFT);
        waitFor("the down arrow to move", () -> arrows[3] == 162 && arrows[1] == 44);
        waitFor("the down arrow to move back", () -> arrows[3] == 160);
        assertEquals(44, arrows[1]);
        press(RIGHT);
        waitFor("the up arrow to move", () -> arrows[1] == 42 && arrows[3] == 160);
        waitFor("the up arrow to move back", () -> arrows[1] == 44);
        assertEquals(160, arrows[3]);
    }

    @Test
    public void d_backClosesTheNestedPageThenTheScreen() throws Exception {
        // Builds form -50 from bytes: a list holding a choice whose text attribute 5 starts as
        // 建议:1 and whose attribute 11 holds the options, one per line.
        VMTask.getInstance().parseBytes(create(-50, 8).record(LIST, attrs().sh(83, 4))
                .record(CHOICE, attrs().str(5, "建议:1").str(11, "建议:1\n错误:2")).bytes());
        NavigationPage page = (NavigationPage) form(-50);
        ViewItem choice = (ViewItem) page.getCurrent();
        // Firing on the choice pushes a page of its options (pageCount 2); choosing the second
        // option pops it and copies 错误:2 into the choice's text.
        press(FIRE);
        assertEquals(2, page.pageCount);
        press(DOWN);
        press(FIRE);
        assertEquals(1, page.pageCount);
        assertEquals("错误:2", choice.text);
        // The options are reopened, so the first right soft key only pops that nested page and
        // form -50 stays; the second closes the form.
        press(FIRE);
        press(RSOFT);
        assertEquals(1, page.pageCount);
        assertSame(page, form(-50));
        press(RSOFT);
        assertNull(form(-50));
    }

    @Test
    public void e_statPointsStayWithinThePoolAndTheStartingValues() throws Exception {
        StatAllocator stat = (StatAllocator) VMTask.getInstance().parseBytes(statPage());
        try {
            // Each run of codes is followed by the six values it must leave, checked both in the
            // array and in the item texts; the expected values never pass the pool or drop under
            // the starting values.
            click(stat, 25, 6, 6, 6, 6);
            assertValues(stat, 8, 5, 0, 5, 5, 0);
            click(stat, 8, 8, 8, 8, 20);
            assertValues(stat, 5, 5, 3, 5, 5, 3);
            click(stat, 11, 18, 23);
            assertValues(stat, 5, 6, 0, 6, 6, 0);
            click(stat, 13, 20, 25);
            assertValues(stat, 5, 5, 3, 5, 5, 3);
        } finally {
            // Runs even when an assertion fails, so the parsed stat page is disabled before later
            // tests use the shared room.
            stat.disable();
        }
    }

    @Test
    public void f_itemHintShowsInTheStatusLine() throws Exception {
        // battle() logs in only when no session exists, so this test and the next share one
        // battle.
        battle();
        press(LSOFT);
        assertEquals("分配属性点", room().mainPanel.lines[1]);
        press(DOWN);
        assertEquals("给我们留言", room().mainPanel.lines[1]);
        press(RSOFT);
        assertNull(form(-10));
        assertNull(room().mainPanel.lines[1]);
    }

    @Test
    public void g_statPointsAreSentToTheServer() throws Exception {
        battle();
        press(LSOFT);
        assertEquals("属性", selected((NavigationPage) form(-10)));
        press(FIRE);
        // The stat page appears later than the key press, so it is polled instead of read at once.
        waitFor("the stat page", () -> form(-132) != null);
        StatAllocator stat = (StatAllocator) form(-132);
        assertEquals("力量 +", selected(stat));
        // FIRE on 力量 + changes the first value, RIGHT moves the selection, and five DOWN presses
        // reach 确定; firing it sends j_setstat with all six values and closes page -132.
        press(FIRE);
        press(RIGHT);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        assertEquals("确定", selected(stat));
        press(FIRE);
        assertEquals("j_setstat 6 5 2 5 5 2", line("j_setstat"));
        assertNull(form(-132));
    }

    /**
     * Phone.start returns at once after its first call, so every test gets the same main menu form
     * -30001.
     */
    static NavigationPage menu() throws Exception {
        start();
        return (NavigationPage) form(-30001);
    }

    /** Runs the stat page's items with these codes (ViewItem.state), as choosing them does. */
    static void click(StatAllocator stat, int... states) {
        // Each fresh ViewItem carries only its state code; handleItem receives the page itself as
        // the second argument.
        for (int state : states) {
            ViewItem item = new ViewItem();
            item.state = state;
            stat.handleItem(item, stat);
        }
    }

    /**
     * Checks model and view together: values must equal expected, and the first six elements must
     * show those numbers as text.
     */
    static void assertValues(StatAllocator stat, int... expected) {
        assertArrayEquals(expected, stat.values);
        for (int i = 0; i < 6; i++) {
            assertEquals("" + expected[i], ((ViewItem) stat.elements.elementAt(i)).text);
        }
    }

    /** A battle, joined once through the main menu's forms. */
    static void battle() throws Exception {
        start();
        // Registering runs only when no battle is on; register and logIn both go through home,
        // which leaves a running battle first.
        if (room().currentSession == null) {
            register("tester");
            logIn();
        }
    }
}
