/*
 * Drives the game from launch through a test harness: the loading screen advances its menu canvas
 * once per tick and fills a progress bar in state 0, state 1 plays the intro, and FIRE moves to
 * state 2 with the menu text shown.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void loadingBarFillsThenIntroWithSoundThenFireOpensMenu() {
        Game game = new Game();
        List<String> intro = new ArrayList<String>();
        // The list handed to Game.recorder is later checked for the intro player's start and stop
        // entries.
        game.midlet.introPlayer = Game.recorder(intro);
        assertEquals(0, Game.state());
        assertSame(game.midlet.menuCanvas, game.current());
        // Baseline taken before ticking so the check below counts only the ten updates those ticks
        // cause.
        int updates = game.midlet.menuCanvas.updateCount;
        game.tick(10);
        assertEquals("one update a tick", updates + 10, game.midlet.menuCanvas.updateCount);
        assertEquals("still loading", 0, Game.state());
        assertTrue(game.midlet.menuCanvas.loadProgress > 0);
        game.tickUntil("intro", 30, () -> Game.state() == 1);
        game.tick(1);
        assertTrue(intro.contains("start"));
        game.press(Game.FIRE);
        assertEquals(2, Game.state());
        assertTrue(intro.contains("stop"));
        assertTrue(Game.text(game.midlet.menuCanvas).startsWith("Start Game\nInstructions\nSound On\nTop Score\n"));
    }
}
