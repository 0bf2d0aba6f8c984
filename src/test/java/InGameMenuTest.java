/*
 * Checks the menu that star opens in the middle of a shootout, state 100. Each test gets a fresh
 * game from the constructor: the headless emulator is taken to the main menu, fixedLuck makes own
 * kicks score, one pair is played with aim 3 and a save, and star is pressed. Each of the three
 * tests then picks one of the four entries: Continue, New Game or Exit.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InGameMenuTest {

    private final Game game = new Game().toMenu().fixedLuck();
    private final PitchCanvas pitch = game.midlet.gameCanvas;
    private final SoccerCanvas menu = game.midlet.menuCanvas;

    public InGameMenuTest() {
        game.toShootout();
        game.playPair(3, true);
        game.press(Game.STAR);
    }

    @Test
    public void continueResumesTheMatchAndSoDoesTheMainMenusFirstEntry() {
        assertEquals(100, Game.state());
        assertSame(menu, game.current());
        assertEquals("Continue\nNew Game\nMain Menu\nExit\n", Game.text(menu));
        game.press(Game.FIRE);
        assertSame(pitch, game.current());
        int aim = pitch.aimPosition;
        game.tick(1);
        // The aim changes from tick to tick during play and stays put while the match is held, so
        // a different aim after one tick shows that play has resumed.
        assertTrue("the match goes on", aim != pitch.aimPosition);
        // Star again, then two downs reach Main Menu. The main menu's first entry then reads
        // Continue and returns to the same match.
        game.press(Game.STAR, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(2, Game.state());
        assertEquals("Continue", menu.menuStrings[0]);
        game.menuEntry(0);
        assertSame(pitch, game.current());
        // One goal and round 1 are what the constructor's single pair left.
        assertEquals("the match stands", 1, pitch.homeGoals);
        assertEquals(1, pitch.round);
    }

    @Test
    public void newGameStartsTheMatchAgainFromTheModeChooser() {
        game.press(Game.DOWN, Game.FIRE);
        assertEquals(20, Game.state());
        assertEquals(0, pitch.homeGoals);
        assertEquals(0, pitch.shotsTaken);
        assertTrue(Game.text(menu).contains("Training\nShootout\n"));
        // The chooser still stands on Shootout.
        game.press(Game.FIRE, Game.FIRE);
        assertSame(pitch, game.current());
        assertEquals(2, pitch.mode);
    }

    @Test
    public void exitEndsTheMidlet() {
        // Up from Continue wraps to Exit, the last of the four entries.
        game.press(Game.UP, Game.FIRE);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
