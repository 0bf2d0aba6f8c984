import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks the player's name for the total score of a finished game. With menuCanvas
 * downloadTopTenScores set, the score goes to the server, which answers with the global top five
 * and a message; otherwise it takes its rank in the local top five. Either way the Top Score
 * screen (state 23) follows, or the main menu when the server can't be reached.
 */
final class ScoreForm extends Form implements CommandListener, Runnable {

    private TextField nameField;
    private Command okCommand;
    private Alert nameAlert;
    SoccerChallenge_N60 midlet;

    ScoreForm(SoccerChallenge_N60 midlet) {
        super("Submit Score");
        this.midlet = midlet;
        nameField = new TextField("Your name", "", 12, TextField.ANY);
        append(nameField);
        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        nameAlert = new Alert("Name");
        nameAlert.setString("Please enter your name.");
        nameAlert.setType(AlertType.WARNING);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        String name = nameField.getString().trim();
        // An empty name is not taken; the form stays.
        if (name.length() == 0) {
            midlet.display.setCurrent(nameAlert, this);
            return;
        }
        SoccerCanvas canvas = midlet.menuCanvas;
        int score = midlet.gameCanvas.totalScore;
        SoccerChallenge_N60.state = 23;
        midlet.display.setCurrent(canvas);
        if (canvas.downloadTopTenScores) {
            // MicroEmulator's setCurrent(Alert, next) leaves the keys with the name field of the
            // form it covers, so the score is sent, and its alert shown, once the canvas is up.
            midlet.display.callSerially(this);
            return;
        }
        // The score takes the first rank it reaches; those below move down one and the fifth
        // drops out.
        int rank = 0;
        while (rank < 4 && score < canvas.topScores[rank]) {
            rank++;
        }
        for (int i = 4; i > rank; i--) {
            canvas.topPlayers[i] = canvas.topPlayers[i - 1];
            canvas.topScores[i] = canvas.topScores[i - 1];
        }
        canvas.topPlayers[rank] = name;
        canvas.topScores[rank] = score;
    }

    /**
     * Sends the name and the total, and shows the server's answer over the Top Score screen.
     */
    public final void run() {
        SoccerCanvas canvas = midlet.menuCanvas;
        HttpConnection connection = null;
        InputStream iStrm = null;
        try {
            connection = (HttpConnection) Connector.open("http://www.scores.example/backend/submitscore.asp?game=SoccerChallenge&series=N60&name=" + encode(nameField.getString().trim()) + "&score=" + midlet.gameCanvas.totalScore);
            iStrm = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            int ch;
            while ((ch = iStrm.read()) != -1) {
                answer.append((char) ch);
            }
            canvas.parseTopScores(answer.toString());
            midlet.display.setCurrent(new Alert("Score", midlet.scoreMessage, null, AlertType.INFO), canvas);
        } catch (Exception e) {
            e.printStackTrace();
            SoccerChallenge_N60.state = 2;
            midlet.display.setCurrent(midlet.globalScoreForm.errorAlert, canvas);
        } finally {
            try {
                connection.close();
                if (iStrm != null) iStrm.close();
            } catch (Exception e) { }
        }
    }

    /**
     * URL-encodes s as UTF-8: letters and digits stay, every other byte becomes %XX.
     */
    private static String encode(String s) throws Exception {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                sb.append((char) b);
            } else {
                sb.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
            }
        }
        return sb.toString();
    }
}
