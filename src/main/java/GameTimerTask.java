/*
 * Timer callback for one tick. It updates the menu canvas or refreshes the game canvas depending
 * on menuCanvas.viewState, ticks the score form in state 12, and in state 11 resets training
 * instead of running a second menu update.
 */
import java.util.TimerTask;

final class GameTimerTask extends TimerTask {

    SoccerChallenge_N60 midlet;

    GameTimerTask(SoccerChallenge_N60 midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        if (midlet.menuCanvas.viewState == 0) {
            midlet.menuCanvas.update();
        } else if (midlet.menuCanvas.viewState == 2) {
            midlet.gameCanvas.refresh();
        }
        if (SoccerChallenge_N60.state == 12) {
            midlet.globalScoreForm.tick();
        }
        if (SoccerChallenge_N60.state == 11) {
            midlet.gameCanvas.training.reset();
        } else if (midlet.menuCanvas.viewState != 0) {
            // With viewState 0, update() already ran above.
            midlet.menuCanvas.update();
        }
    }
}
