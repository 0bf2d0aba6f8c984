/*
 * Plays training mode through the game harness, reading and setting the training screen's private
 * parts by reflection: keeper movement, header counting and scoring, Play Again, moving on to the
 * shootout, and a table of rebounds by header contact point.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TrainingTest {

    private final Game game = new Game().toMenu();
    private final GameScreen training = game.midlet.gameCanvas.training;

    /**
     * Two reflective reads, e.g. get("keeper", "x") fetches the keeper part, then its x, unboxed
     * as an int.
     */
    private int get(String part, String name) {
        return (Integer) Game.field(Game.field(training, part), name);
    }

    /** Start Game, Training, fire through the description and the training panel. */
    private void startTraining() {
        game.menuEntry(0);
        game.press(Game.FIRE, Game.FIRE);
        assertSame(game.midlet.gameCanvas, game.current());
        game.press(Game.FIRE);
        game.tickUntil("panel slid away", 40, () -> training.trainingDone);
    }

    @Test
    public void headersAreCountedThenPlayAgainOrGoForShootout() {
        startTraining();
        int x = get("keeper", "x");
        game.access.keyPressed(Game.RIGHT);
        game.tick(3);
        // Three ticks with RIGHT held move the keeper 15, so 5 per tick.
        assertEquals(x + 15, get("keeper", "x"));
        game.access.keyReleased(Game.RIGHT);
        game.tick(2);
        assertEquals("stops on release", x + 15, get("keeper", "x"));
        // Keep the ball up with the keeper until the first header, then let it drop.
        for (int i = 0; i < 300 && training.headers == 0; i++) {
            // Chases the ball: '4' when the ball is left of the keeper, '6' otherwise, held for
            // one tick each.
            int key = get("shot", "x") < get("keeper", "x") ? '4' : '6';
            game.access.keyPressed(key);
            game.tick(1);
            game.access.keyReleased(key);
        }
        assertTrue(training.headers > 0);
        // A known count makes the score checkable: 37 / 10 is 3 in integer division.
        training.headers = 37;
        game.tickUntil("ball lost", 300, () -> training.state == 1);
        assertEquals("score is headers / 10", 3, game.midlet.gameCanvas.trainingCount);
        assertTrue(Game.text(game.midlet.gameCanvas).contains("37\nscore :\n3\n"));
        game.press(Game.FIRE);
        assertEquals("Play Again", 0, training.state);
        assertEquals(0, training.headers);
        game.tickUntil("ball lost again", 300, () -> training.state == 1);
        // DOWN moves past Play Again to the second option before FIRE picks it.
        game.press(Game.DOWN, Game.FIRE);
        game.tickUntil("shootout", 5, () -> game.midlet.gameCanvas.round == 1);
        assertEquals(2, game.midlet.gameCanvas.mode);
        assertTrue(Game.text(game.midlet.gameCanvas).contains("Quarter-final"));
    }

    /** One frame with the ball falling at vy onto the keeper, x - keeper.x = v apart. */
    private String header(int v, int vy) {
        Object keeper = Game.field(training, "keeper");
        Object shot = Game.field(training, "shot");
        // Keeper placed still with no bob, so only the offset v and the fall speed vy decide the
        // rebound, and the one tick must count exactly one header.
        Game.set(keeper, "x", 88);
        Game.set(keeper, "speed", 0);
        Game.set(keeper, "bob", 0);
        Game.set(shot, "x", 88 + v);
        Game.set(shot, "y", 155);
        Game.set(shot, "dx", 0);
        Game.set(shot, "vy", vy);
        int headers = training.headers;
        game.tick(1);
        assertEquals(headers + 1, training.headers);
        return get("shot", "dx") + " " + get("shot", "vy");
    }

    @Test
    public void whereTheHeaderMeetsTheBallSetsTheRebound() {
        startTraining();
        // Each case is offset, vy, expected dx, expected vy; e.g. offset 8 at vy 10 gives dx 3, vy
        // -9, negative offsets mirror dx, and offset 25 still counts a header yet leaves the ball
        // falling at vy 12.
        String[] cases = {"0 10 0 -10", "2 10 2 -10", "-2 10 -2 -10", "4 10 3 -10", "8 10 3 -9",
            "-8 10 -3 -9", "12 10 4 -6", "16 10 5 -4", "20 10 6 -2", "-20 10 -6 -2", "23 10 7 6",
            "0 20 0 -18", "25 10 0 12"};
        for (String c : cases) {
            String[] v = c.split(" ");
            assertEquals(c, v[2] + " " + v[3], header(Integer.parseInt(v[0]), Integer.parseInt(v[1])));
        }
        assertFalse(training.finished);
    }
}
