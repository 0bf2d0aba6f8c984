import java.util.TimerTask;

final class GameTimerTask extends TimerTask {

    SoccerChallenge_N60 midlet;

    GameTimerTask(SoccerChallenge_N60 midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        // With returnState 0 and a screen other than 11, incrementScore() runs twice in one tick.
        if (midlet.canvas.returnState == 0) {
            midlet.canvas.incrementScore();
        } else if (midlet.canvas.returnState == 2) {
            midlet.shootout.refresh();
        }
        if (SoccerChallenge_N60.currentScreen == 12) {
            // Timer tasks run one after another, so a fetch here delays every later tick until it
            // finishes.
            midlet.globalScoreForm.tick();
        }
        if (SoccerChallenge_N60.currentScreen == 11) {
            midlet.gameScreen.reset();
        } else {
            midlet.canvas.incrementScore();
        }
    }
}
