import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds the screens and the shared game values, and a timer that ticks every
 * screen through GameTimerTask. The screen shown is chosen by the static state.
 */
public final class SoccerChallenge_N60 extends MIDlet {

    /**
     * 0 loading, 1 intro, 2 main menu; the other values are listed in SoccerCanvas.paint.
     */
    static int state;

    Display display;
    SoccerCanvas menuCanvas;
    PitchCanvas gameCanvas;
    GlobalScoreForm globalScoreForm;
    ScoreForm scoreForm;
    Font font;
    Timer timer;
    int width;
    int height;
    /**
     * 0 sound on, 1 sound off.
     */
    int soundMode;
    int matchesWon;
    String scoreMessage;
    Player introPlayer;
    Player kickPlayer;

    public void startApp() {
        display = Display.getDisplay(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuCanvas = new SoccerCanvas(this);
        // PitchCanvas reads the full-screen size in its constructor.
        width = menuCanvas.getWidth();
        height = menuCanvas.getHeight();
        gameCanvas = new PitchCanvas(this);
        globalScoreForm = new GlobalScoreForm(this);
        scoreForm = new ScoreForm(this);
        introPlayer = createPlayer("/intro.wav");
        kickPlayer = createPlayer("/kick.wav");
        state = 0;
        display.setCurrent(menuCanvas);
        timer = new Timer();
        timer.schedule(new GameTimerTask(this), 0, 50);
    }

    /**
     * A sound that can't be played leaves its player null; the callers swallow the exception.
     */
    private Player createPlayer(String name) {
        try {
            InputStream in = getClass().getResourceAsStream(name);
            Player player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        timer.cancel();
        try {
            introPlayer.close();
            kickPlayer.close();
        } catch (Exception e) {
        }
    }
}
