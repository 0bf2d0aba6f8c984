/*
 * Plays the shootout in a headless game. The tests cover whole runs to the champion scorecard and
 * to elimination, when a match is decided after each number of kicks, how charge and aim choose
 * the target, which dive saves which direction, the kick sound, and the pause. The helpers decide,
 * shoot and dive write PitchCanvas fields to set up one moment of play. They then let the game's
 * own timer task and key handling carry on, with Random replaced so that every roll gives a chosen
 * value.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShootoutTest {

    private final Game game = new Game().toMenu().fixedLuck();
    private final PitchCanvas pitch = game.midlet.gameCanvas;

    @Test
    public void roundsAreWonUpToTheChampionScorecard() {
        game.toShootout();
        assertSame(pitch, game.current());
        assertEquals(2, pitch.mode);
        assertTrue(Game.text(pitch).contains("Quarter-final"));
        // With fixedLuck, own kicks score and the opponent's go to direction 5, which key 6 saves,
        // as eachDiveSavesItsOwnDirections shows.
        game.playPair(3, true);
        assertEquals("goal, then saved", 1, pitch.homeGoals);
        assertEquals(0, pitch.awayGoals);
        game.playPair(3, true);
        game.playPair(3, true);
        // At 3:0 after three pairs the match ends. Mode 1 is the won banner, and matchesWon counts
        // the win.
        assertEquals("3 : 0 after three decides", 1, pitch.mode);
        assertEquals(1, game.midlet.matchesWon);
        game.press(Game.FIRE);
        assertEquals(2, pitch.mode);
        assertTrue(Game.text(pitch).contains("Semi-final"));
        for (int i = 0; i < 3; i++) {
            game.playPair(3, true);
        }
        game.press(Game.FIRE);
        assertTrue(Game.text(pitch).contains("Final"));
        for (int i = 0; i < 3; i++) {
            game.playPair(3, true);
        }
        // After the final, the round counter stands at 4. Fire leads to the champion scorecard,
        // state 10, whose total counts the three matches won.
        assertEquals(4, pitch.round);
        game.press(Game.FIRE);
        assertEquals(10, Game.state());
        assertSame(game.midlet.menuCanvas, game.current());
        assertEquals(3, pitch.totalScore);
        assertTrue(Game.text(game.midlet.menuCanvas).contains("Matches Won: 3\n"));
    }

    @Test
    public void aLostMatchShowsTheEliminatedScreenThenTheScorecard() {
        game.toShootout();
        game.playPair(0, false);
        assertEquals("aim 0 misses, the opponent scores", 0, pitch.homeGoals);
        assertEquals(1, pitch.awayGoals);
        game.playPair(0, false);
        game.playPair(0, false);
        // The eliminated screen (17) turns to 9 on the menu canvas's first paint, which may come
        // before or after playPair returns; only 17 leads to 9.
        game.tick(1);
        assertEquals(9, Game.state());
        assertSame(game.midlet.menuCanvas, game.current());
        game.press(Game.FIRE);
        assertEquals(99, Game.state());
        assertTrue(Game.text(game.midlet.menuCanvas).contains("Matches Won: 0\n"));
        game.press(Game.FIRE);
        assertEquals(13, Game.state());
    }

    /** Plays the end of the opponent's kick number shots at the given score, the kick saved. */
    private String decide(int shots, int home, int away) {
        SoccerChallenge_N60.state = 201;
        game.midlet.display.setCurrent(pitch);
        game.midlet.menuCanvas.viewState = 2;
        pitch.mode = 0;
        pitch.round = 1;
        pitch.stage = 1;
        // These shotPhase, panelOffset and frameCounter values set up the end of the opponent's
        // kick. shotsTaken is set one below shots, so the kick being finished is number shots, as
        // the javadoc says.
        pitch.shotPhase = 8;
        pitch.panelOffset = 26;
        pitch.frameCounter = 0;
        pitch.outcomeShown = false;
        pitch.shotSaved = 1;
        pitch.shotsTaken = shots - 1;
        pitch.homeGoals = home;
        pitch.awayGoals = away;
        game.tick(12);
        // won means mode 1, lost means state has left 201, and on means a result is still shown in
        // play; ? marks anything else.
        return pitch.mode == 1 ? "won" : Game.state() != 201 ? "lost" : pitch.outcomeShown ? "on" : "?";
    }

    @Test
    public void matchIsDecidedAfterThreeFourFiveThenBySuddenDeath() {
        game.toShootout();
        // Each case reads shots, home, away and the expected result. A lead the other side can no
        // longer catch within five pairs wins, as in 3:0 after three, 2:0 after four and 3:2 after
        // five; 2:0 after three stays open. From six on, the first lead decides: 4:3 wins, 3:4
        // loses, 3:3 goes on.
        String[] cases = {
            "3 3 0 won", "3 2 0 on", "3 0 3 lost",
            "4 2 0 won", "4 3 2 on", "4 1 3 lost",
            "5 3 2 won", "5 2 2 on", "5 2 3 lost",
            "6 4 3 won", "6 3 3 on", "6 3 4 lost"};
        for (String c : cases) {
            String[] v = c.split(" ");
            assertEquals(c, v[3], decide(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])));
        }
    }

    /** Fires the own kick at the given charge and aim, with every random roll giving roll. */
    private int shoot(int round, int charge, int aim, final int roll) {
        pitch.random = new java.util.Random() {
            public int nextInt() {
                return roll;
            }
        };
        pitch.resetRound();
        pitch.mode = 0;
        pitch.stage = 0;
        pitch.round = (byte) round;
        pitch.shotDirection = 4;
        pitch.charging = true;
        pitch.chargeLevel = charge;
        pitch.aimPosition = aim;
        // Because charging is already set, this fire releases the kick at the planted charge and
        // aim.
        game.press(Game.FIRE);
        return pitch.shotDirection;
    }

    @Test
    public void chargeBandAndAimChooseTheTarget() {
        game.toShootout();
        game.press(Game.FIRE);
        game.tickUntil("play", 30, () -> pitch.mode == 0);
        // Each case reads charge, aim and the expected target, all with roll 5. The same aim lands
        // elsewhere in other charge bands: aim 3 gives 1 at charge 15, 4 at 25, 7 at 40 and 55,
        // and 18 at 60. Charge 0 behaves like 25.
        String[] cases = {
            "5 0 9", "10 1 0", "15 2 0", "15 3 1", "15 4 2", "15 5 2", "15 6 13",
            "20 0 10", "25 3 4", "30 6 14", "35 0 11", "40 3 7", "45 6 15",
            "50 1 12", "55 3 7", "50 5 16", "60 2 17", "60 3 18", "60 4 19", "0 3 4"};
        for (String c : cases) {
            String[] v = c.split(" ");
            assertEquals(c, Integer.parseInt(v[2]), shoot(1, Integer.parseInt(v[0]), Integer.parseInt(v[1]), 5));
            // Roll 5 never lets the keeper save an own kick, which is what fixedLuck relies on.
            assertEquals(0, pitch.shotSaved);
        }
        assertEquals("aim 1, roll 0 misses", 9, shoot(1, 15, 1, 0));
        assertEquals("aim 5, roll 0 misses", 14, shoot(1, 25, 5, 0));
        assertEquals("charge 55 aim 2, roll 0 goes over", 17, shoot(1, 55, 2, 0));
        // Save odds rise with the round, given in the messages as 2, 3 and 4 in 9. Roll 2 beats
        // the keeper in round 1 but is saved in round 2, and roll 3 is saved only from round 3.
        shoot(1, 15, 3, 2);
        assertEquals("2 in 9 saved in round 1", 0, pitch.shotSaved);
        shoot(2, 15, 3, 2);
        assertEquals("3 in 9 in round 2", 1, pitch.shotSaved);
        shoot(2, 15, 3, 3);
        assertEquals(0, pitch.shotSaved);
        shoot(3, 15, 3, 3);
        assertEquals("4 in 9 in round 3", 1, pitch.shotSaved);
    }

    /** The opponent's kick at direction, dived for with key at its start: saved or not. */
    private boolean dive(int key, int direction) {
        pitch.resetRound();
        pitch.mode = 0;
        pitch.stage = 1;
        pitch.round = 1;
        pitch.shotPhase = 3;
        pitch.shotDirection = direction;
        // The key arrives at shotPhase 3, the start of the opponent's kick. Two more ticks settle
        // whether the dive met the ball.
        game.press(key);
        game.tick(2);
        return pitch.shotSaved == 1;
    }

    @Test
    public void eachDiveSavesItsOwnDirections() {
        game.toShootout();
        // Each pair is a key and a direction it saves. Some keys share a direction: 4 and LEFT, 6
        // and RIGHT, 2 and UP, 8 and FIRE, 5 and DOWN.
        int[][] saves = {{'7', 0}, {'5', 1}, {Game.FIRE, 4}, {'9', 2}, {'4', 3}, {Game.LEFT, 3}, {'8', 4},
            {Game.DOWN, 1}, {'6', 5}, {Game.RIGHT, 5}, {'1', 6}, {'2', 7}, {Game.UP, 7}, {'3', 8}};
        for (int[] save : saves) {
            assertTrue((char) save[0] + " saves " + save[1], dive(save[0], save[1]));
        }
        // A dive covers only its own directions: 1 does not reach 0, and 3 does not reach 6.
        assertFalse(dive('1', 0));
        assertFalse(dive('3', 6));
        assertFalse("no dive reaches a miss", dive('2', 9));
    }

    @Test
    public void kickSoundPlaysOnlyWhileSoundIsOn() {
        List<String> kick = new ArrayList<String>();
        // The kick player is replaced by Game.recorder, which only logs each call by method name.
        game.midlet.kickPlayer = Game.recorder(kick);
        // Entry 2 turns sound off first, so the first pair must leave the log empty. soundMode 0
        // then turns sound on again without going through the menu.
        game.menuEntry(2);
        game.toShootout();
        game.playPair(3, true);
        assertTrue("sound off", kick.isEmpty());
        game.midlet.soundMode = 0;
        game.playPair(3, true);
        assertEquals("started in the own kick", "start", kick.get(0));
        assertTrue("stopped, then started in the opponent's", kick.lastIndexOf("start") > kick.indexOf("stop"));
    }

    @Test
    public void poundPausesTheMatchUntilPressedAgain() {
        game.toShootout();
        game.press(Game.FIRE);
        game.tickUntil("play", 30, () -> pitch.mode == 0);
        // Pause holds the whole match: the aim stays still over five ticks, and fire starts no
        // charge.
        game.press(Game.POUND);
        assertTrue(pitch.paused);
        int aim = pitch.aimPosition;
        game.tick(5);
        assertEquals(aim, pitch.aimPosition);
        assertTrue(Game.text(pitch).startsWith("PAUSED"));
        game.press(Game.FIRE);
        assertFalse("fire does nothing while paused", pitch.charging);
        // The second # resumes play, and the aim moves again on the tick that press runs.
        game.press(Game.POUND);
        assertFalse(pitch.paused);
        assertTrue(aim != pitch.aimPosition);
    }
}
