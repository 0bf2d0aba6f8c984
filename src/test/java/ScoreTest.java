/*
 * Exercises the Global Scorecard and the score form against a local HTTP server from ScoreServer.
 * The http proxy properties point at that server, so requests naming the game's fixed score host
 * reach it. submit plants scores through the same submit URL that ScoreForm builds. The scorecard
 * tests open menu entry 4 and read the form's StringItems. The score-form tests play a short
 * shootout to the submit question, state 13, then press # for the local table or * for the server.
 */
import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Global Scorecard and the score form, against the score server stand-in. */
public class ScoreTest {

    private final HttpServer server;
    private final Game game;
    private final SoccerCanvas menu;

    public ScoreTest() throws Exception {
        server = ScoreServer.start(0);
        // Every http URL goes through this proxy, the game's own requests included. The port is
        // read back from the running server, so the proxy points at the port it actually bound.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        game = new Game().toMenu().fixedLuck();
        menu = game.midlet.menuCanvas;
    }

    @After
    public void stopServer() {
        // Runs after each test, including those that stopped the server themselves to cut the
        // connection.
        server.stop(0);
    }

    private static void submit(String name, int score) throws Exception {
        // The URL matches the one ScoreForm.run builds, so planted scores enter the table the game
        // reads. The name goes in as given, without encoding.
        InputStream in = new URL("http://www.scores.example/backend/submitscore.asp?game=SoccerChallenge&series=N60&name="
                + name + "&score=" + score).openStream();
        in.close();
    }

    private String[] scorecard() {
        GlobalScoreForm form = game.midlet.globalScoreForm;
        String[] lines = new String[form.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ((StringItem) form.get(i)).getText();
        }
        return lines;
    }

    @Test
    public void globalScorecardListsTheServersTopTen() throws Exception {
        submit("Bob", 3);
        submit("A~b", 7);
        submit("Cy", 5);
        // Entry 4 first shows an info page; # returns to the menu and * goes on to the scorecard
        // form.
        game.menuEntry(4);
        game.press(Game.POUND);
        assertEquals("# on the info page", 2, Game.state());
        game.menuEntry(4);
        game.press(Game.STAR);
        assertSame(game.midlet.globalScoreForm, game.current());
        // The form shows the wait text at once and fills in only over later ticks, so nine ticks
        // are run for the fetch.
        assertEquals("Please wait while retrieving online scores...", scorecard()[0]);
        game.tick(9);
        String[] lines = scorecard();
        assertEquals(11, lines.length);
        // Ranks run from the highest score down. In the next test's answer, fields are separated
        // by ~~, so a single ~ stays inside the name A~b.
        assertEquals("1. A~b - 7\n", lines[1]);
        assertEquals("2. Cy - 5\n", lines[2]);
        assertEquals("3. Bob - 3\n", lines[3]);
        // Ranks without an entry, up to ten, read No player played.
        assertEquals("No player played", lines[4]);
        assertEquals("No player played", lines[10]);
        // The back command is read through Game.field and handed straight to commandAction.
        // Afterwards the form is left empty.
        game.midlet.globalScoreForm.commandAction((Command) Game.field(game.midlet.globalScoreForm, "backCommand"), null);
        assertEquals(2, Game.state());
        assertSame(menu, game.current());
        assertEquals(0, scorecard().length);
    }

    @Test
    public void globalScorecardFillsTheSlotsThatAShortAnswerLeavesOut() {
        // The context is replaced so the server answers with only two entries.
        server.removeContext("/backend/globalhighscore.asp");
        server.createContext("/backend/globalhighscore.asp", exchange -> {
            byte[] body = "Ann~~120~~Bob~~95".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        game.menuEntry(4);
        game.press(Game.STAR);
        game.tick(9);
        String[] lines = scorecard();
        assertEquals(11, lines.length);
        assertEquals("2. Bob - 95\n", lines[2]);
        assertEquals("No player played", lines[3]);
        assertEquals("No player played", lines[10]);
        // A ticks count of 0 after the short answer is what the test takes as no second fetch
        // being started.
        assertEquals("no fetch again", 0, game.midlet.globalScoreForm.ticks);
    }

    @Test
    public void unreachableServerShowsTheErrorAlertAndTheMenu() {
        // With the server stopped, the fetch fails. State 2 returns behind a Connection Error
        // alert, and the form stays empty.
        server.stop(0);
        game.menuEntry(4);
        game.press(Game.STAR);
        game.tick(9);
        assertEquals(2, Game.state());
        assertEquals("Connection Error", ((Alert) game.current()).getTitle());
        assertEquals(0, scorecard().length);
        menuAfterTheAlert();
    }

    /** Waits out the error alert's three seconds. */
    private void menuAfterTheAlert() {
        // Polls for up to five seconds, 50 waits of 100 ms, because the alert leaves on its own
        // timeout and not on a tick.
        for (int i = 0; i < 50 && game.current() != menu; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertSame(menu, game.current());
    }

    /** Wins the quarter-final and loses the semi-final: a total of 1, and the submit screen. */
    private void playAGame() {
        game.toShootout();
        // Aim 3 with a dive for every opponent kick wins 3:0 after three pairs.
        for (int i = 0; i < 3; i++) {
            game.playPair(3, true);
        }
        // Fire leaves the won banner for the semi-final. There, aim 0 without a dive loses 0:3.
        game.press(Game.FIRE);
        for (int i = 0; i < 3; i++) {
            game.playPair(0, false);
        }
        // One tick lets the eliminated screen turn to 9. The two fires then pass the scorecard,
        // 99, and reach the submit question, 13.
        game.tick(1);
        game.press(Game.FIRE, Game.FIRE);
        assertEquals(13, Game.state());
        assertEquals(1, game.midlet.gameCanvas.totalScore);
    }

    private void enterName(String name) {
        ScoreForm form = game.midlet.scoreForm;
        ((TextField) form.get(0)).setString(name);
        // okCommand is fired directly. sync's marker runs after any run that ScoreForm queued with
        // callSerially, so the server exchange is over when enterName returns.
        form.commandAction((Command) Game.field(form, "okCommand"), form);
        game.sync();
    }

    @Test
    public void noEntersABeatingTotalAtItsRankInTheLocalTable() {
        // The table is 5,3,0,0,0 and the total is 1. The rank loop stops at index 2, the first
        // score that 1 is not below; index 3 moves to 4, and the scores become 5,3,1,0,0.
        int[] scores = {5, 3, 0, 0, 0};
        System.arraycopy(scores, 0, menu.topScores, 0, 5);
        playAGame();
        game.press(Game.POUND);
        assertSame(game.midlet.scoreForm, game.current());
        // A blank name trims to empty, so the Name alert covers the form and state stays 13.
        enterName("  ");
        assertEquals("an empty name is not taken", "Name", ((Alert) game.current()).getTitle());
        assertEquals(13, Game.state());
        enterName("Kim");
        assertEquals(23, Game.state());
        assertSame(menu, game.current());
        assertEquals("[A, B, Kim, C, D]", java.util.Arrays.asList(menu.topPlayers).subList(0, 5).toString());
        assertEquals(1, menu.topScores[2]);
        assertEquals(0, menu.topScores[4]);
        assertTrue(Game.text(menu).contains("Kim"));
        // After a finished game, the first entry reads Play Again. It leads to the mode chooser,
        // state 20, with a fresh match.
        game.press(Game.FIRE);
        assertEquals("Play Again", menu.menuStrings[0]);
        game.menuEntry(0);
        assertEquals(20, Game.state());
        assertEquals(2, game.midlet.gameCanvas.mode);
        assertEquals(0, game.midlet.gameCanvas.shotsTaken);
    }

    @Test
    public void noWithALowerTotalReturnsToTheMenu() {
        // Every score here is above the total of 1, so # goes straight back to the menu.
        int[] scores = {9, 8, 7, 6, 5};
        System.arraycopy(scores, 0, menu.topScores, 0, 5);
        playAGame();
        game.press(Game.POUND);
        assertEquals(2, Game.state());
        assertSame(menu, game.current());
    }

    @Test
    public void yesSendsTheScoreAndShowsTheGlobalTopFiveAndItsMessage() throws Exception {
        // One planted score of 3 puts the total of 1 second of two, as the server's message says.
        submit("Bob", 3);
        playAGame();
        game.press(Game.STAR);
        assertSame(game.midlet.scoreForm, game.current());
        enterName("Kim Lee");
        assertEquals(23, Game.state());
        assertEquals("Kim Lee is ranked 2 of 2.", game.midlet.scoreMessage);
        assertEquals(game.midlet.scoreMessage, ((Alert) game.current()).getString());
        // The answer carries six entries. Slots 2 to 4 come back empty, and slot 5 holds the
        // player's own.
        assertEquals("[Bob, Kim Lee, , , , Kim Lee]", java.util.Arrays.asList(menu.topPlayers).toString());
        assertEquals(3, menu.topScores[0]);
        assertEquals(1, menu.topScores[1]);
        assertEquals(1, menu.topScores[5]);
    }

    @Test
    public void yesWithTheServerDownShowsTheErrorAlertAndTheMenu() {
        server.stop(0);
        playAGame();
        game.press(Game.STAR);
        // The failed send in ScoreForm.run sets state 2 and shows GlobalScoreForm's error alert
        // over the menu canvas.
        enterName("Kim");
        assertEquals(2, Game.state());
        assertEquals("Connection Error", ((Alert) game.current()).getTitle());
        menuAfterTheAlert();
    }

    @Test
    public void parseTopScoresKeepsWhatItReadBeforeABadField() {
        game.midlet.scoreMessage = "old";
        // Each name and number pair is set off by its own sign, in this order, and no $ part
        // follows.
        menu.parseTopScores("a@1/b*2~c^3(d)4!e#5%f&6");
        assertEquals("[a, b, c, d, e, f]", java.util.Arrays.asList(menu.topPlayers).toString());
        assertEquals(6, menu.topScores[5]);
        assertEquals("no $, no message", "old", game.midlet.scoreMessage);
        // x is not a number. Bob is taken, but his score stays 2 from the call before, Cy is never
        // read, so c stays in slot 2, and the $hi message is never reached.
        menu.parseTopScores("Ann@50/Bob*x~Cy^9(d)4!e#5%f&6$hi");
        assertEquals("Ann", menu.topPlayers[0]);
        assertEquals(50, menu.topScores[0]);
        assertEquals("Bob", menu.topPlayers[1]);
        assertEquals(2, menu.topScores[1]);
        assertEquals("c", menu.topPlayers[2]);
        assertEquals("old", game.midlet.scoreMessage);
    }
}
