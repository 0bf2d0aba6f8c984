/*
 * Runs a ball-bouncing mini-game on a 176 by 208 screen. The player moves a figure left and right
 * under a ball that falls with gravity, and each bounce off the figure adds one to headers. The
 * integer state drives paint and the key handlers: -1 loads images and builds the Keeper and Shot,
 * 0 shows a sliding intro and then the rally, 1 offers Play Again or Go for Shootout, and 3
 * releases everything through reset. Shot.draw and Keeper.draw also move their objects, so motion
 * advances once per paint call. Keeper and Shot read and write the outer fields headers, images
 * and random directly.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class  GameScreen {

    SoccerChallenge_N60 midlet;

    /**
     * Hits in the current round. The shown score is headers / 10 by integer division, so 27
     * headers score 2.
     */
    int headers = 0;
    /**
     * -1 means the images are not loaded. reset returns the screen to this value, so the next
     * paint loads them again.
     */
    int state = -1 ;
    /**
     * In state 0 this stays 0 until select is pressed. It then runs from 2 to 26, sliding the
     * intro panel and title up one pixel per frame.
     */
    int frameCounter = 0;

    Image playerImage;
    Image ballImage;
    Image backgroundImage;
    Image button1Image;
    Image button2Image;
    Image panelImage;
    Keeper keeper;
    Shot shot;
    Random random;
    /**
     * Selects the highlighted button in state 1: true marks Play Again and false marks Go for
     * Shootout.
     */
    public boolean playAgainSelected = true;
    public boolean finished = false;
    public boolean trainingDone = false;

    public GameScreen(SoccerChallenge_N60 midlet) {
        this.midlet = midlet;
    }

    public final void paint(Graphics g) {
        if (state == -1) { // loading resources...
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            TextRenderer.drawText(g, "loading...", 88, 10 - frameCounter, Graphics.TOP | Graphics.LEFT);
            try {
                playerImage = Image.createImage("/4man.png");
                ballImage = Image.createImage("/ball0.png");
                backgroundImage = Image.createImage("/bg2.png");
                button1Image = Image.createImage("/btn1.png");
                button2Image = Image.createImage("/btn2.png");
                panelImage = Image.createImage("/panel.png");
            } catch (IOException ex) { ex.printStackTrace(); }
            random = new Random();
            // Keeper must be built before Shot, because the Shot constructor calls reset, which
            // reads keeper.x as the ball's start position.
            keeper = new Keeper();
            shot = new Shot();
            state = 0;
        } else if (state == 0) { // training
            if (!trainingDone) {
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(panelImage, 0, 0 - frameCounter, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(g, "Training", 88, 10 - frameCounter, Graphics.TOP | Graphics.LEFT);
                g.drawImage(midlet.menuCanvas.panelImage, 88, 204, Graphics.BOTTOM | Graphics.HCENTER);
                // Until select sets frameCounter to 2, it stays 0 and the intro holds still.
                if (frameCounter >=2)   frameCounter++;
                // The intro ends 24 frames after select (from 2 to 26), and the rally starts on
                // the next paint.
                if (frameCounter >= 26) {
                    trainingDone = true;
                    frameCounter = 0;
                    return;
                }
            } else {
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawHud(g);
                // Shot is updated before Keeper is drawn. A hit sets keeper.bob to -2, so
                // Keeper.draw shows the raised pose in the same frame.
                shot.draw(g);
                keeper.draw(g);
                // The round ends once the ball passes y 220, below the 208-pixel screen. Speed is
                // zeroed because keeper.draw keeps moving the figure on the menu screen.
                if (shot.y > 220) {
                    keeper.speed = 0;
                    // Passes the round's score on to gameCanvas; for example, 34 headers give 3.
                    midlet.gameCanvas.trainingCount = headers / 10;
                    state = 1;
                    playAgainSelected = true;
                }
            }
        } else if (state == 1) { // play again ... ?
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawHud(g);
            keeper.draw(g);
            // The two button images swap between the rows at y 95 and 115 to mark the highlighted
            // choice, while the labels stay where they are.
            if (playAgainSelected) {
                g.drawImage(button2Image, 88, 95, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(button1Image, 88, 115, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(button1Image, 88, 95, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(button2Image, 88, 115, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(0, 0, 0);
            TextRenderer.drawText(g, "Play Again", 88, 98, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.buttonFont);
            TextRenderer.drawText(g, "Go for Shootout", 88, 118, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.buttonFont);
        } else if (state == 3) {
            reset();
        }
    }

    public final void handleKey(int keyCode) {
        if (state == 0) { // training
            switch (keyCode) {
                case Canvas.KEY_NUM6:
                case -4: // right
                    // The speed stays at 5 pixels per frame until handleKeyReleased sets it back
                    // to 0.
                    keeper.speed = +5;
                    break;
                case Canvas.KEY_NUM4:
                case -3: // left
                    keeper.speed = -5;
                    break;
                case Canvas.KEY_NUM5:
                case -5: // select
                    // Starts the intro slide. It has no effect once trainingDone is true.
                    if (!trainingDone) frameCounter = 2;
                    break;
            }
        } else if (state == 1) { // play again?
            switch (keyCode) {
                case -5: // select
                case Canvas.KEY_NUM5:
                    if (playAgainSelected) {
                        restartGame();
                    } else {
                        state = 3;
                    }
                    break;
                case -1: // up
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    playAgainSelected = true;
                    break;
                case -2: // down
                case Canvas.KEY_NUM8:
                    playAgainSelected = false;
                    break;
            }
        } else if (state == 2) {
            switch (keyCode) {
                case -5: // select
                case Canvas.KEY_NUM5:
                    state = 3;
                    break;
            }
        }
    }

    public final void handleKeyReleased(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case Canvas.KEY_NUM6:
                case -4: // right
                case Canvas.KEY_NUM4:
                case -3: // left
                    keeper.speed = 0;
                    break;
            }
        }
    }

    /*
     * restart the game without reloading resources
     */
    private void restartGame() {
        // Images and trainingDone are kept, so a replay skips both loading and the intro.
        playAgainSelected = true;
        headers = 0;
        keeper.x = 88;
        // This must come after keeper.x = 88, since Shot.reset places the ball at keeper.x.
        shot.reset();
        state = 0;
    }

    /*
     * release resources and mark the training as finished
     */
    public final void reset() {
        // Drops the image, Keeper and Shot references and asks for garbage collection. State -1
        // makes the next paint load everything again.
        frameCounter = 0;
        playerImage = null;
        ballImage = null;
        backgroundImage = null;
        keeper = null;
        shot = null;
        System.gc();
        headers = 0;
        playAgainSelected = false;
        trainingDone = false;
        state = -1;
        finished = true;
    }

    private void drawHud(Graphics g) {
        // The panel is drawn 5 pixels above the top edge.
        g.drawImage(panelImage, 0, -5, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(g, "headers :", 35, 5, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(g, "" + headers, 70, 5, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(g, "score :", 136, 5, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(g, "" + (headers / 10), 164, 5, Graphics.TOP | Graphics.LEFT);
    }

    private final class Keeper {
        /**
         * y is the centre used by the hit test (155). The sprite itself is drawn by its bottom
         * edge at 210, or at 208 while bob is negative.
         */
        int x, y, speed, bob;

        Keeper() {
            x = 88;
            y = 155;
            speed = 0;
            bob = 0;
        }

        public final void draw(Graphics g) {
            // After a hit, bob is -2, so the figure is drawn 2 pixels higher for two frames (bob
            // -2 and -1) before going back to 210.
            if (bob >= 0) {
                g.drawImage(playerImage, x, 210, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawImage(playerImage, x, 208, Graphics.BOTTOM | Graphics.HCENTER);
            }
            bob++;
            move();
        }

        private void move() {
            x += speed;
            // A step that would leave the range 12..164 is undone. For example, x 162 with speed 5
            // reaches 167 and returns to 162.
            if (x < 12 || x > 164) x -= speed;
        }
    }

    private final class Shot {
        int x, y, vy, dx;

        // vy = vertical velocity (deflection speed)
        // dx = horizontal velocity (lateral velocity)
        Shot() {
            reset();
        }

        public final void draw(Graphics g) {
            g.drawImage(ballImage, x, y, Graphics.VCENTER | Graphics.HCENTER);
            update();
        }

        private void update() {

            // check hit
            if (isHit()) {
                // A hit counts one header. bob -2 makes isHit false on the next frame.
                headers++;
                keeper.bob = -2; // short jump, no new hit until it ends
                deflect();
            }
            
            // apply gravity
            vy += 2;

            // check go out
            if (x > 164 || x < 12) {
                // Outside 12..164 the direction flips and x moves by the new dx twice. For
                // example, x 166 with dx 3 becomes 163 here and 160 below.
                dx = -dx;
                x += dx;
            }

            // apply move
            x += dx;
            // From the launch at vy -24, with gravity of 2 per frame, an untouched ball rises for
            // 11 frames to y 76 before it starts falling.
            y += vy;
        }

        // reset
        public final void reset() {

            // The ball starts at the bottom edge, under the figure, moving up at 24 pixels per
            // frame.
            x = keeper.x;
            y = 208;
            vy = -24;
            // nextInt can be negative, so % 2 gives -1, 0 or 1. Even values give dx 1 and odd
            // values give -1.
            dx = (random.nextInt() % 2 == 0) ? 1 : -1;
        }

        /**
         * The rebound is chosen from v, the ball's horizontal offset from the figure. Near the
         * centre the ball gets a small sideways push and extra lift. Further out it gets a larger
         * push and less lift.
         */
        private void deflect() {

            // if ball is going up, do nothing
            if (vy >= 0) {

                // difference
                int v = x - keeper.x;

                // move backward first
                x -= dx;
                // Steps the ball back one frame, so the rebound starts from its previous position.
                y -= vy;

                // deflect ball
                if (Math.abs(v) <= 2) {
                    if (v >= 1) { dx += 2; }
                    else if (v <= -1) { dx -= 2; }
                    vy = -Math.abs(vy);
                    // No extra lift is added once the upward speed is 16 or more.
                    if (vy <= -16) { return; }
                    vy -= 2;
                } else if (Math.abs(v) <= 6) {
                    if (v > 2) { dx += 3; }
                    else if (v < -2) { dx -= 3; }
                    vy = -Math.abs(vy);
                    if (vy <= -16) { return; }
                    vy -= 2;
                } else if (Math.abs(v) <= 10) {
                    if (v > 6) { dx += 3; }
                    else if (v < -6) { dx -= 3; }
                    vy = - Math.abs(vy);
                    if (vy <= -16) { return; }
                    vy -= 1;
                } else if (Math.abs(v) < 14) {
                    if (v > 10) { dx += 4; }
                    else if (v < -10) { dx -= 4; }
                    // From this band on, the flipped speed is reduced instead of boosted. For
                    // example, v -12 with vy 8 gives dx - 4 and vy -6.
                    vy = - Math.abs(vy) + 2;
                } else if (Math.abs(v) < 18) {
                    if (v > 14) { dx += 5; }
                    else if (v < -14) { dx -= 5; }
                    vy = - Math.abs(vy) + 4;
                } else if (Math.abs(v) < 22) {
                    if (v > 18) { dx += 6; }
                    else if (v < -18) { dx -= 6; }
                    vy = - Math.abs(vy) + 6;
                } else if (Math.abs(v) < 24) {
                    if (v > 22) { dx += 7; }
                    else if (v < -22) { dx -= 7; }
                    // At |v| 22 or 23, a fall speed of 14 or less leaves vy at 0 or above, so the
                    // ball keeps falling. From |v| 24 on, only the step back happens.
                    vy = - Math.abs(vy) + 14;
                }
            }
        }

        // check hit
        private boolean isHit() {
            // check distance
            if (keeper.bob >= 0 && vy > 0) {
                // The squared distance avoids a square root. 729 is 27 squared, so a hit is any
                // point within 27 pixels of (keeper.x, 155); for example, offsets 10 and 20 give
                // 500.
                int dist = (x - keeper.x) * (x - keeper.x) + (y - keeper.y) * (y - keeper.y);
                if (dist <= 729) {
                    System.out.println((x - keeper.x) + "");
                    return true;
                }
            }
            return false;
        }
    }
}
