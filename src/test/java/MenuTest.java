/*
 * Drives the main menu of a headless game. The tests cover moving through and wrapping its seven
 * entries, opening each entry, paging the text screens, the sound toggle, the local top five and
 * Exit. Each test starts from a new Game taken to the menu. Screens are told apart by the state
 * number and by the strings that one paint draws, captured by Game.text.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    private final Game game = new Game().toMenu();
    private final SoccerCanvas menu = game.midlet.menuCanvas;

    /** The y of the highlighted button, found by its colour down the menu's left side. */
    private int highlightRow() {
        Image screen = Image.createImage(176, 208);
        menu.paint(screen.getGraphics());
        int[] pixel = new int[1];
        for (int y = 0; y < 208; y++) {
            // Column 40 is read from top to bottom. The first pixel in the highlight colour, with
            // alpha masked off, gives the row; -1 means that no row had it.
            screen.getRGB(pixel, 0, 1, 40, y, 1, 1);
            if ((pixel[0] & 0xffffff) == 0xffe678) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void menuWrapsBothWaysAndScrollsPastTheFourthEntry() {
        int first = highlightRow();
        // Up from entry 0 wraps to entry 6. Entry 6 is drawn in the fourth and last visible slot,
        // three slots of 31 pixels below the first.
        game.press(Game.UP);
        assertEquals(6, menu.menuPosition);
        assertEquals("Exit sits in the last slot", first + 3 * 31, highlightRow());
        assertTrue(Game.text(menu).startsWith("Top Score\nGlobal Scorecard\nAbout Examplesoft\nExit\n"));
        game.press(Game.DOWN);
        assertEquals(0, menu.menuPosition);
        // The keys '8' and '2' move like down and up. Three steps from entry 0 reach the last
        // slot; the fourth step, to entry 4, scrolls the list by one and the highlight stays in
        // that slot.
        game.press('8', '8', '8');
        assertEquals(first + 3 * 31, highlightRow());
        game.press('8');
        assertEquals(4, menu.menuPosition);
        assertEquals(first + 3 * 31, highlightRow());
        assertTrue(Game.text(menu).startsWith("Instructions\nSound On\nTop Score\nGlobal Scorecard\n"));
        game.press('2', '2');
        assertEquals(first + 2 * 31, highlightRow());
    }

    @Test
    public void fireOpensEachEntry() {
        // The target state for each entry. The -1 marks Sound, entry 2, which toggles in place and
        // stays on state 2.
        int[] screens = {20, 21, -1, 23, 24, 25};
        for (int entry = 0; entry < screens.length; entry++) {
            if (screens[entry] < 0) {
                continue;
            }
            game.menuEntry(entry);
            assertEquals(screens[entry], Game.state());
            // Setting state 2 brings the main menu back before the next entry, without the key
            // that would leave that screen.
            SoccerChallenge_N60.state = 2;
        }
    }

    @Test
    public void instructionsTurnPagesWithinTheirBoundsAndFireReturns() {
        game.menuEntry(1);
        assertTrue(Game.text(menu).contains("training-\nuse keys left/right to move."));
        // Three downs stop on the last page, 2, and three ups stop on page 1: pages count from 1.
        game.press(Game.DOWN, Game.DOWN, Game.DOWN);
        assertEquals(2, menu.currentPage);
        String last = Game.text(menu);
        assertTrue(last.contains("key 9: jump bottom right"));
        assertFalse(last.contains("training-"));
        game.press(Game.UP, Game.UP, Game.UP);
        assertEquals(1, menu.currentPage);
        game.press(Game.FIRE);
        assertEquals(2, Game.state());
    }

    @Test
    public void aPageOfOneLineAndASinglePageStayInBounds() {
        // The shootout description has 12 lines at 11 a page.
        game.menuEntry(0);
        // Down and fire choose Shootout and show its description, state 201. Two downs stop on its
        // second page, which holds only the twelfth line.
        game.press(Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN);
        assertEquals(201, Game.state());
        assertEquals("victory in the finals\n{\n", Game.text(menu));
        SoccerChallenge_N60.state = 2;
        // About, entry 5, fits on one page, so two downs leave currentPage at 1.
        game.menuEntry(5);
        game.press(Game.DOWN, Game.DOWN);
        assertEquals(1, menu.currentPage);
        assertTrue(Game.text(menu).contains("About Examplesoft\nDid you know that\n"));
        game.press(Game.FIRE);
        assertEquals(2, Game.state());
    }

    @Test
    public void soundEntryTogglesItsLabelAndTheSoundMode() {
        game.menuEntry(2);
        assertEquals("Sound Off", menu.menuStrings[2]);
        assertEquals(1, game.midlet.soundMode);
        assertEquals(2, Game.state());
        game.press(Game.FIRE);
        assertEquals("Sound On", menu.menuStrings[2]);
        assertEquals(0, game.midlet.soundMode);
    }

    @Test
    public void topScoreShowsTheFiveLocalEntries() {
        // All six slots are filled, so the test can show that the sixth, index 5, is kept out of
        // the table.
        for (int i = 0; i < 6; i++) {
            menu.topPlayers[i] = "P" + i;
            menu.topScores[i] = 60 - i;
        }
        game.menuEntry(3);
        String table = Game.text(menu);
        for (int i = 0; i < 5; i++) {
            // Each name and each score must be a whole drawn string. The leading newline keeps a
            // score such as 60 from matching inside a longer number.
            assertTrue(table.contains("P" + i + "\n") && table.contains("\n" + (60 - i) + "\n"));
        }
        assertFalse("slot 5 is the player's own", table.contains("P5"));
        game.press(Game.FIRE);
        assertEquals(2, Game.state());
    }

    @Test
    public void exitEndsTheMidlet() {
        // The MIDlet has ended once MIDletBridge no longer reports it as current; Game.sync uses
        // the same test.
        game.menuEntry(6);
        game.tick(1);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
