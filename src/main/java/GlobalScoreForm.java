/*
 * Shows an online top-ten table. tick counts up from 1, appends a wait message at 1 and makes a
 * blocking HTTP GET at 10, and the reply body is split on "~~" into name and score pairs. On
 * success the form lists ten rows and gets a Back command. On failure an error alert is shown over
 * the menu and the form is emptied. Back closes the connection, sets the global state to 2 and
 * clears the form.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class GlobalScoreForm extends Form implements CommandListener {

    private String scores[][];
    private String response;
    private Command backCommand;
    Alert errorAlert;
    int ticks;
    HttpConnection connection;
    SoccerChallenge_N60 midlet;
    
    GlobalScoreForm(SoccerChallenge_N60 midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        backCommand = new Command("Back", Command.BACK, 1);
        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Couldn't retrieve data from the server.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(3000);
        setCommandListener(this);
    }

    public final void tick() {
        // Nothing happens while ticks is 0. From 1 the count rises each tick, so the fetch runs
        // nine ticks after the wait message is appended.
        if (ticks == 10) {
        fetchScores();
        }
        if(ticks == 1)
        {
          append("Please wait while retrieving online scores...");
        }
        if (ticks > 0)   ticks++;
    }

    private void fetchScores() {
        int ch;
        InputStream iStrm = null;
        try {
            scores = null;
            scores = new String[11][2];
            response = "";
            connection = (HttpConnection) Connector.open("http://www.scores.example/backend/globalhighscore.asp?game=SoccerChallenge&series=N60&top=10");
            iStrm = connection.openInputStream();

            // getLength returns -1 when the server sends no length, which selects the byte-by-byte
            // branch below.
            int len=(int)connection.getLength();
            connection.getResponseCode();

            if(len > 0 ) //The length of data in response is known
            {
                byte[] retdata = new byte[256];
                int total = 0;
                // read() may return fewer bytes than requested
                while (total < len) {
                    // Each read asks for at most the bytes still due, capped at the 256-byte
                    // buffer. A -1 ends a body that is shorter than announced.
                    int count = iStrm.read(retdata, 0, Math.min(retdata.length, len - total));
                    if (count == -1) break;
                    for(int k = 0; k < count; k++)
                        response = response + (char)retdata[k];
                    total += count;
                }
            }
            else    //The length of data in response is unknown
                while ((ch = iStrm.read()) != -1) {
                    response = response + (char) ch;
                }
            showScores();
        } catch (Exception e) {
            // On any failure the menu state is restored, the alert is shown followed by the menu
            // canvas, and all form items are removed.
            SoccerChallenge_N60.state = 2;
            midlet.display.setCurrent(errorAlert, midlet.menuCanvas);
            while(this.size() > 0)
            {
               this.delete(this.size() - 1);
            }
            e.printStackTrace();
        } finally {
            try {
                connection.close();
                connection = null;
                if (iStrm != null) iStrm.close();
                System.gc();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private void showScores() {
        try {
            int row=0;
            int col=0;
            // Removes item 0, the wait message.
            this.delete(0);
            // Only the first cell needs a start value. Every later cell is set to "" when its
            // separator is read.
            scores[0][0] = "";
            // fields are separated by "~~": name, score, name, score, ...
            for(int i=0;i<response.length();i++)
            {
              // Example: "Ann~~120~~Bob~~95" gives the rows {Ann, 120} and {Bob, 95}. A single ~
              // stays part of the text.
              if(response.charAt(i) == '~' && i + 1 < response.length() && response.charAt(i+1) == '~')
              {
                if(col==1)
                {
                  col=0;
                  row++;
                  // Parsing stops at 11 rows, and only the first 10 are listed.
                  if(row >= scores.length) break;
                }
                else
                    col++;

                i++;
                scores[row][col] = "";
              }
              else
                scores[row][col] += response.charAt(i);
            }
            while(this.size() > 0)
            {
               this.delete(this.size() - 1);
            }
            this.append("Top 10 scores\n");
            for(int i=0; i<10; i++) {
	        // A row the server did not send, a blank name, or the literal text "null", is shown as
	        // an empty slot.
	        if(scores[i][0] == null || scores[i][0].length() == 0 || scores[i][0].equals("null"))
                    append("No player played");
                else
                    append("" + (i+1) + ". "  + scores[i][0] + " - " + scores[i][1] + "\n");
            }
            // Stops tick from counting any further.
            ticks = 0;
        } catch(Exception e) { e.printStackTrace(); }
        // This is outside the try, so Back is added even if parsing throws.
        this.addCommand(backCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            try {
                midlet.globalScoreForm.connection.close();
                 midlet.globalScoreForm.connection = null;
                System.gc();
            } catch (Exception e) { e.printStackTrace(); }
            // Returns to the menu state and shows the menu canvas.
            SoccerChallenge_N60.state = 2;
            midlet.display.setCurrent(midlet.menuCanvas);
             while(this.size() > 0)
            {
               this.delete(this.size() - 1);
            }
            // Removing the items and the command leaves the form empty for the next fetch.
            this.removeCommand(backCommand);
        }
    }
}
