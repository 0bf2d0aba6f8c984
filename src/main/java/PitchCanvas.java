/*
 * Runs a penalty shootout on a full-screen canvas: a training phase handled by GameScreen, then up
 * to three knockout matches. All game state moves forward inside paint, so each repaint is one
 * animation frame, and keyPressed only sets fields that the next paint reads. In a match, stage 0
 * has the player aim and charge a kick, stage 1 has the opponent kick while the player picks a
 * dive, and stages 2 and 3 are one-frame steps that swap sprite sets and call resetRound. The mode
 * field picks play, won-match summary, round banner or score screen, and leaving a match hands the
 * display to midlet.menuCanvas with a SoccerChallenge_N60.state value.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PitchCanvas extends FullCanvas {

    /**
     * Builds the training screen first, then copies the midlet's screen size and loads the sprite
     * set used while the player kicks (stage 0). Every load shares one try block, so the first
     * failed load prints the exception and leaves that image and each one after it unset.
     * strikerFrames gets six frames and arrowFrames seven, matching the shotPhase 0 to 5 and
     * aimPosition 0 to 6 ranges that paint indexes them with.
     */
    public PitchCanvas(SoccerChallenge_N60 midlet) {
        training = new GameScreen(midlet);
        this.midlet = midlet;
        width = midlet.width;
        height = midlet.height;
        try {
            panelImage = Image.createImage("/panel.png");
            background = Image.createImage("/bg1.png");
            doorImage = Image.createImage("/door1.png");
            goalImage = Image.createImage("/goal.png");
            missedImage = Image.createImage("/missed.png");
            savedImage = Image.createImage("/saved.png");
            menuOverlay = Image.createImage("/mo.png");
            gameSummary = Image.createImage("/gs.png");
            strikerFrames = new Image[6];
            strikerFrames[0] = Image.createImage("/ms0.png");
            strikerFrames[1] = Image.createImage("/ms1.png");
            strikerFrames[2] = Image.createImage("/ms2.png");
            strikerFrames[3] = Image.createImage("/ms3.png");
            strikerFrames[4] = Image.createImage("/ms4.png");
            strikerFrames[5] = Image.createImage("/ms5.png");
            keeperCenter = Image.createImage("/eg0.png");
            keeperLeft1 = Image.createImage("/eg1l.png");
            keeperLeft2 = Image.createImage("/eg2l.png");
            keeperLeft3 = Image.createImage("/eg3l.png");
            keeperLeft4 = Image.createImage("/eg4l.png");
            keeperRight1 = Image.createImage("/eg1r.png");
            keeperRight2 = Image.createImage("/eg2r.png");
            keeperRight3 = Image.createImage("/eg3r.png");
            keeperRight4 = Image.createImage("/eg4r.png");
            keeperJump = Image.createImage("/eg5.png");
            ballIdle = Image.createImage("/ball0.png");
            ballFrame1 = Image.createImage("/ball1.png");
            ballFrame2 = Image.createImage("/ball2.png");
            ballFrame3 = Image.createImage("/ball3.png");
            ballFrame4 = Image.createImage("/ball4.png");
            ballFrame5 = Image.createImage("/ball5.png");
            arrowFrames = new Image[7];
            arrowFrames[0] = Image.createImage("/ar0.png");
            arrowFrames[1] = Image.createImage("/ar1.png");
            arrowFrames[2] = Image.createImage("/ar2.png");
            arrowFrames[3] = Image.createImage("/ar3.png");
            arrowFrames[4] = Image.createImage("/ar4.png");
            arrowFrames[5] = Image.createImage("/ar5.png");
            arrowFrames[6] = Image.createImage("/ar6.png");
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }
    }

    /**
     * Calls SoccerCanvas.collectGarbage only on the first call. Nothing in this class sets loaded
     * back to false, so later calls return at once.
     */
    public final void ensureStarted() {
        if (!loaded) {
            SoccerCanvas.collectGarbage();
            loaded = true;
        }
    }

    /**
     * The platform calls showNotify each time this canvas becomes visible, so the one-time start
     * step runs on the first display only.
     */
    public final void showNotify() {
        ensureStarted();
    }

    /**
     * Draws one frame and also advances the game: phases, counters and panel slides each move by
     * one step per call, so game speed follows how often a repaint is requested. Mode picks the
     * screen, and in mode 0 stage picks between the player's kick, the opponent's kick and the two
     * loading steps. Some branches change mode, stage or round near the end of a frame, so the new
     * screen appears on the next paint.
     */
    public final void paint(Graphics g) {
        // Pause returns before the black clear and before any state update, so the game is frozen
        // while paused and only the banner is drawn.
        if (paused) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            g.fillRect(0, height / 2 - 10, width, 20);
            g.setColor(0);
            g.drawString("PAUSED", width / 2, height / 2 - 8, 17);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 250, 250);
        switch (mode) {
            default:
                break;
            case 0:
                // round 0 hands the whole screen to training. Rounds 1 to 3 are the matches, and
                // 4 is set once the final is won.
                if (round != 0) {
                    switch (stage) {
                        default:
                            break;
                        // Stage 2 follows the player's kick. The banner is drawn and loadStageTwo
                        // swaps in the opponent's sprites and sets stage 1 within this same call,
                        // so the banner lasts a single frame.
                        case 2:
                            g.setColor(0xffffff);
                            g.fillRect(0, height / 2 - 10, width, 20);
                            g.setColor(0);
                            g.drawString("LAODING", width / 2, height / 2 - 8, 17);
                            loadStageTwo();
                            break;
                        // Stage 3 follows the opponent's kick and returns to stage 0 the same way
                        // through loadStageOne, which restores the player's sprites and calls
                        // resetRound.
                        case 3:
                            g.setColor(0xffffff);
                            g.fillRect(0, height / 2 - 10, width, 20);
                            g.setColor(0);
                            g.drawString("LAODING", width / 2, height / 2 - 8, 17);
                            loadStageOne();
                            break;
                        // Stage 0 is the player's kick. The background and the goal are drawn
                        // first, so the arrow, power bar, keeper and ball drawn below land on top
                        // of them.
                        case 0:
                            g.drawImage(background, width / 2, 0, 17);
                            g.drawImage(doorImage, width / 2, 82, 17);
                            // Once shotPhase has left 0 it rises by one per frame up to 9 and then
                            // holds, since the increment sits inside the under-9 test. The resting
                            // ball and centred keeper are drawn only through phase 4, checked
                            // after the increment. From phase 5 the per-phase cases draw the
                            // moving ball and the keeper's pose instead.
                            if (shotPhase >= 0 && shotPhase < 9) {
                                if (shotPhase > 0) {
                                    shotPhase++;
                                }
                                if (shotPhase < 5) {
                                    g.drawImage(ballIdle, width / 2, 196, 3);
                                    g.drawImage(keeperCenter, width / 2, 154, 33);
                                }
                            }
                            if (shotPhase == 0) {
                                if (!charging) {
                                    // While not charging, aimPosition sweeps from 0 up to 6 and
                                    // back, one step per frame. aimDirection 0 means rising and 1
                                    // falling. The frame that turns it changes no position, so
                                    // each end value shows for two frames in a row.
                                    if (aimDirection == 0) {
                                        if (aimPosition < 6) {
                                            aimPosition++;
                                        } else {
                                            aimDirection = 1;
                                        }
                                    } else if (aimPosition > 0) {
                                        aimPosition--;
                                    } else {
                                        aimDirection = 0;
                                    }
                                } else if (chargeLevel < 60) {
                                    chargeLevel += 5;
                                } else {
                                    chargeLevel = 60;
                                    chooseTarget();
                                    // chooseTarget runs before shotPhase leaves 0, because phases
                                    // 5 to 9 read the shotDirection and shotSaved it sets.
                                    shotPhase = 1;
                                }
                                // The power bar is a 5 by 60 red rectangle with white painted over
                                // its top 60 - chargeLevel pixels, so the red grows up from the
                                // bottom. At chargeLevel 20 the top 40 pixels are white and the
                                // bottom 20 red.
                                g.setColor(0xff0000);
                                g.fillRect(165, 120, 5, 60);
                                g.setColor(0xffffff);
                                g.fillRect(165, 120, 5, 60 - chargeLevel);
                                g.setColor(0);
                                g.drawRect(165, 120, 5, 60);
                                // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, so arrows 0 to
                                // 2 sit left of the centre line and 4 to 6 right of it. Arrow 3 is
                                // centred with 33, BOTTOM|HCENTER, and all seven rest on y = 204.
                                if (aimPosition >= 0 && aimPosition <= 2) {
                                    g.drawImage(arrowFrames[aimPosition], width / 2, 204, 40);
                                } else if (aimPosition == 3) {
                                    g.drawImage(arrowFrames[aimPosition], width / 2, 204, 33);
                                } else if (aimPosition >= 4 && aimPosition <= 6) {
                                    g.drawImage(arrowFrames[aimPosition], width / 2, 204, 36);
                                }
                            }
                            // strikerFrames is indexed by shotPhase directly, so phases 0 to 5 need
                            // all six frames. Phase 4 starts the kick sound and phase 6 stops it,
                            // only when midlet.soundMode is 0. Player exceptions are swallowed, so
                            // a sound failure never stops the frame.
                            switch (shotPhase) {
                                case 0:
                                    g.drawImage(strikerFrames[shotPhase], 0, 86, 20);
                                    break;
                                case 1:
                                    g.drawImage(strikerFrames[shotPhase], -2, -2, 20);
                                    break;
                                case 2:
                                    g.drawImage(strikerFrames[shotPhase], 0, 0, 20);
                                    break;
                                case 3:
                                    g.drawImage(strikerFrames[shotPhase], 18, 17, 20);
                                    break;
                                case 4:
                                    g.drawImage(strikerFrames[shotPhase], 0, 72, 20);
                                    if (midlet.soundMode == 0) {
                                        try {
                                            midlet.kickPlayer.start();
                                        } catch (Exception exception) {
                                        }
                                    }
                                    break;
                                // With shotSaved 0 the keeper's pose depends only on which group
                                // holds shotDirection. 17 to 19 keep him central. 0, 1, 3, 4, 6, 7
                                // and 13 to 16 draw a right-side pose anchored to the right of
                                // centre. 2, 5, 8 and 9 to 12 draw a left-side pose. Phases 6 to 9
                                // reuse the same three groups with later frames and offsets that
                                // grow by 3 pixels per phase, up to 12.
                                case 5:
                                    if (shotSaved == 0) {
                                        if (shotDirection == 17 || shotDirection == 18 || shotDirection == 19) {
                                            g.drawImage(keeperCenter, width / 2, 154, 33);
                                        }
                                        if (shotDirection == 0 || shotDirection == 1 || shotDirection == 3 || shotDirection == 4 || shotDirection == 6 || shotDirection == 7 || shotDirection == 13 || shotDirection == 14 || shotDirection == 15 || shotDirection == 16) {
                                            g.drawImage(keeperRight1, width / 2 + 3, 154, 36);
                                        }
                                        if (shotDirection == 2 || shotDirection == 5 || shotDirection == 8 || shotDirection == 9 || shotDirection == 10 || shotDirection == 11 || shotDirection == 12) {
                                            g.drawImage(keeperLeft1, width / 2 - 3, 154, 40);
                                        }
                                    } else {
                                        // With shotSaved set, the sprite is chosen per
                                        // direction. Only directions 0 to 8 have a case, so a
                                        // saved shot aimed at 9 or higher draws no sprite here.
                                        switch (shotDirection) {
                                            default:
                                                break;
                                            case 0:
                                                g.drawImage(keeperLeft1, width / 2 - 3, 154, 40);
                                                break;
                                            case 1:
                                                g.drawImage(keeperLeft1, width / 2, 154, 33);
                                                break;
                                            case 2:
                                                g.drawImage(keeperRight1, width / 2 + 3, 154, 36);
                                                break;
                                            case 3:
                                                g.drawImage(keeperLeft1, width / 2 - 3, 154, 40);
                                                break;
                                            case 4:
                                                g.drawImage(keeperLeft1, width / 2, 154, 33);
                                                break;
                                            case 5:
                                                g.drawImage(keeperRight1, width / 2 + 3, 154, 36);
                                                break;
                                            case 6:
                                                g.drawImage(keeperLeft1, width / 2 - 3, 154, 40);
                                                break;
                                            case 7:
                                                g.drawImage(keeperCenter, width / 2, 154, 33);
                                                break;
                                            case 8:
                                                g.drawImage(keeperRight1, width / 2 + 3, 154, 36);
                                                break;
                                        }
                                    }
                                    // The ball is drawn k fifths of the way from its spot
                                    // (width/2, 196) to targetX and targetY of shotDirection, with
                                    // k equal to the phase minus 4, so phase 9 lands on the target
                                    // exactly. Integer division truncates toward zero. For
                                    // example, with a width of 176 and direction 0, phase 6 gives
                                    // x = 88 + (-62 * 2) / 5 = 64 and y = 196 - (50 * 2) / 5 =
                                    // 176.
                                    g.drawImage(ballFrame1, width / 2 + ((targetX[shotDirection] - width / 2) * 1) / 5, 196 - ((196 - targetY[shotDirection]) * 1) / 5, 3);
                                    // Only phase 5 draws strikerFrames[5]. Phases 6 to 9 draw no
                                    // striker at all, so the kicker vanishes while the ball is in
                                    // flight.
                                    g.drawImage(strikerFrames[shotPhase], 16, 61, 20);
                                    break;
                                case 6:
                                    if (midlet.soundMode == 0) {
                                        try {
                                            midlet.kickPlayer.stop();
                                        } catch (Exception exception) {
                                        }
                                    }
                                    if (shotSaved == 0) {
                                        if (shotDirection == 17 || shotDirection == 18 || shotDirection == 19) {
                                            g.drawImage(keeperJump, width / 2, 154, 33);
                                        }
                                        if (shotDirection == 0 || shotDirection == 1 || shotDirection == 3 || shotDirection == 4 || shotDirection == 6 || shotDirection == 7 || shotDirection == 13 || shotDirection == 14 || shotDirection == 15 || shotDirection == 16) {
                                            g.drawImage(keeperRight2, width / 2 + 6, 154, 36);
                                        }
                                        if (shotDirection == 2 || shotDirection == 5 || shotDirection == 8 || shotDirection == 9 || shotDirection == 10 || shotDirection == 11 || shotDirection == 12) {
                                            g.drawImage(keeperLeft2, width / 2 - 6, 154, 40);
                                        }
                                    } else {
                                        switch (shotDirection) {
                                            default:
                                                break;
                                            case 0:
                                                g.drawImage(keeperLeft2, width / 2 - 6, 154, 40);
                                                break;
                                            case 1:
                                                g.drawImage(keeperLeft2, width / 2, 154, 33);
                                                break;
                                            case 2:
                                                g.drawImage(keeperRight2, width / 2 + 6, 154, 36);
                                                break;
                                            case 3:
                                                g.drawImage(keeperLeft2, width / 2 - 6, 154, 40);
                                                break;
                                            case 4:
                                                g.drawImage(keeperLeft2, width / 2, 154, 33);
                                                break;
                                            case 5:
                                                g.drawImage(keeperRight2, width / 2 + 6, 154, 36);
                                                break;
                                            case 6:
                                                g.drawImage(keeperLeft2, width / 2 - 1, 146, 40);
                                                break;
                                            case 7:
                                                g.drawImage(keeperJump, width / 2, 154, 33);
                                                break;
                                            case 8:
                                                g.drawImage(keeperRight2, width / 2 + 1, 146, 36);
                                                break;
                                        }
                                    }
                                    g.drawImage(ballFrame2, width / 2 + ((targetX[shotDirection] - width / 2) * 2) / 5, 196 - ((196 - targetY[shotDirection]) * 2) / 5, 3);
                                    break;
                                case 7:
                                    if (shotSaved == 0) {
                                        if (shotDirection == 17 || shotDirection == 18 || shotDirection == 19) {
                                            g.drawImage(keeperJump, width / 2, 153, 33);
                                        }
                                        if (shotDirection == 0 || shotDirection == 1 || shotDirection == 3 || shotDirection == 4 || shotDirection == 6 || shotDirection == 7 || shotDirection == 13 || shotDirection == 14 || shotDirection == 15 || shotDirection == 16) {
                                            g.drawImage(keeperRight3, width / 2 + 9, 154, 36);
                                        }
                                        if (shotDirection == 2 || shotDirection == 5 || shotDirection == 8 || shotDirection == 9 || shotDirection == 10 || shotDirection == 11 || shotDirection == 12) {
                                            g.drawImage(keeperLeft3, width / 2 - 9, 154, 40);
                                        }
                                    } else {
                                        switch (shotDirection) {
                                            default:
                                                break;
                                            case 0:
                                                g.drawImage(keeperLeft3, width / 2 - 9, 154, 40);
                                                break;
                                            case 1:
                                                g.drawImage(keeperLeft3, width / 2, 154, 33);
                                                break;
                                            case 2:
                                                g.drawImage(keeperRight3, width / 2 + 9, 154, 36);
                                                break;
                                            case 3:
                                                g.drawImage(keeperLeft3, width / 2 - 9, 146, 40);
                                                break;
                                            case 4:
                                                g.drawImage(keeperLeft3, width / 2, 146, 33);
                                                break;
                                            case 5:
                                                g.drawImage(keeperRight3, width / 2 + 9, 146, 36);
                                                break;
                                            case 6:
                                                g.drawImage(keeperLeft3, width / 2 - 2, 139, 40);
                                                break;
                                            case 7:
                                                g.drawImage(keeperJump, width / 2, 153, 33);
                                                break;
                                            case 8:
                                                g.drawImage(keeperRight3, width / 2 + 2, 139, 36);
                                                break;
                                        }
                                    }
                                    g.drawImage(ballFrame3, width / 2 + ((targetX[shotDirection] - width / 2) * 3) / 5, 196 - ((196 - targetY[shotDirection]) * 3) / 5, 3);
                                    break;
                                case 8:
                                    if (shotSaved == 0) {
                                        if (shotDirection == 17 || shotDirection == 18 || shotDirection == 19) {
                                            g.drawImage(keeperJump, width / 2, 152, 33);
                                        }
                                        if (shotDirection == 0 || shotDirection == 1 || shotDirection == 3 || shotDirection == 4 || shotDirection == 6 || shotDirection == 7 || shotDirection == 13 || shotDirection == 14 || shotDirection == 15 || shotDirection == 16) {
                                            g.drawImage(keeperRight3, width / 2 + 12, 154, 36);
                                        }
                                        if (shotDirection == 2 || shotDirection == 5 || shotDirection == 8 || shotDirection == 9 || shotDirection == 10 || shotDirection == 11 || shotDirection == 12) {
                                            g.drawImage(keeperLeft3, width / 2 - 12, 154, 40);
                                        }
                                    } else {
                                        switch (shotDirection) {
                                            default:
                                                break;
                                            case 0:
                                                g.drawImage(keeperLeft3, width / 2 - 12, 154, 40);
                                                break;
                                            case 1:
                                                g.drawImage(keeperLeft3, width / 2, 154, 33);
                                                break;
                                            case 2:
                                                g.drawImage(keeperRight3, width / 2 + 12, 154, 36);
                                                break;
                                            case 3:
                                                g.drawImage(keeperLeft3, width / 2 - 12, 146, 40);
                                                break;
                                            case 4:
                                                g.drawImage(keeperLeft3, width / 2, 146, 33);
                                                break;
                                            case 5:
                                                g.drawImage(keeperRight3, width / 2 + 12, 146, 36);
                                                break;
                                            case 6:
                                                g.drawImage(keeperLeft3, width / 2 - 3, 139, 40);
                                                break;
                                            case 7:
                                                g.drawImage(keeperJump, width / 2, 152, 33);
                                                break;
                                            case 8:
                                                g.drawImage(keeperRight3, width / 2 + 3, 139, 36);
                                                break;
                                        }
                                    }
                                    g.drawImage(ballFrame4, width / 2 + ((targetX[shotDirection] - width / 2) * 4) / 5, 196 - ((196 - targetY[shotDirection]) * 4) / 5, 3);
                                    break;
                                case 9:
                                    // Phase 9 is held for as long as the outcome panel runs. An
                                    // unsaved shot draws the last ball frame at its target, since
                                    // the factor is 5 / 5, and then the keeper's final pose from
                                    // the same three groups used in earlier phases.
                                    if (shotSaved == 0) {
                                        g.drawImage(ballFrame5, width / 2 + ((targetX[shotDirection] - width / 2) * 5) / 5, 196 - ((196 - targetY[shotDirection]) * 5) / 5, 3);
                                        if (shotDirection == 17 || shotDirection == 18 || shotDirection == 19) {
                                            g.drawImage(keeperCenter, width / 2, 154, 33);
                                        }
                                        if (shotDirection == 0 || shotDirection == 1 || shotDirection == 3 || shotDirection == 4 || shotDirection == 6 || shotDirection == 7 || shotDirection == 13 || shotDirection == 14 || shotDirection == 15 || shotDirection == 16) {
                                            g.drawImage(keeperRight4, width / 2 + 12, 154, 36);
                                        }
                                        if (shotDirection == 2 || shotDirection == 5 || shotDirection == 8 || shotDirection == 9 || shotDirection == 10 || shotDirection == 11 || shotDirection == 12) {
                                            g.drawImage(keeperLeft4, width / 2 - 12, 154, 40);
                                        }
                                        // Directions 9 to 19 always show as missed. Directions 0
                                        // to 8 show as goals unless shotSaved is set.
                                        if (shotDirection >= 9 && shotDirection <= 19) {
                                            g.drawImage(missedImage, width / 2, height / 2, 3);
                                        }
                                        if (shotDirection <= 8) {
                                            g.drawImage(goalImage, width / 2, height / 2, 3);
                                        }
                                    } else {
                                        // A saved shot draws the ball at a fixed spot beside the
                                        // keeper's last pose, not at the target, and then the
                                        // saved banner. The banner is drawn for every saved
                                        // direction. Directions 9 and up get it too, but the
                                        // switch draws no keeper or ball for them.
                                        switch (shotDirection) {
                                            default:
                                                break;
                                            case 0:
                                                g.drawImage(keeperLeft4, width / 2 - 12, 154, 40);
                                                g.drawImage(ballFrame4, 39, 141, 20);
                                                break;
                                            case 1:
                                                g.drawImage(keeperLeft4, width / 2, 154, 33);
                                                g.drawImage(ballFrame4, width / 2 - 9, 141, 17);
                                                break;
                                            case 2:
                                                g.drawImage(keeperRight4, width / 2 + 12, 154, 36);
                                                g.drawImage(ballFrame4, 127, 141, 20);
                                                break;
                                            case 3:
                                                g.drawImage(keeperLeft4, width / 2 - 15, 154, 40);
                                                g.drawImage(ballFrame4, 36, 141, 20);
                                                break;
                                            case 4:
                                                g.drawImage(keeperLeft4, width / 2, 154, 33);
                                                g.drawImage(ballFrame4, width / 2 - 9, 141, 17);
                                                break;
                                            case 5:
                                                g.drawImage(keeperRight4, width / 2 + 12, 154, 36);
                                                g.drawImage(ballFrame4, 130, 141, 20);
                                                break;
                                            case 6:
                                                g.drawImage(keeperLeft4, width / 2 - 15, 154, 40);
                                                g.drawImage(ballFrame4, 39, 141, 20);
                                                break;
                                            case 7:
                                                g.drawImage(keeperCenter, width / 2, 154, 33);
                                                g.drawImage(ballFrame4, width / 2, 129, 17);
                                                break;
                                            case 8:
                                                g.drawImage(keeperRight4, width / 2 + 15, 154, 36);
                                                g.drawImage(ballFrame4, 129, 141, 20);
                                                break;
                                        }
                                        g.drawImage(savedImage, width / 2, height / 2, 3);
                                    }
                                    // While phase 9 is held, the outcome panel runs in four steps.
                                    // It slides down 2 pixels a frame from 0 to 26, which takes 13
                                    // frames. It then holds for 10 frames and counts the goal on
                                    // the first of them. It waits at 26 until the 5 key sets 24,
                                    // then slides back up 2 a frame, and at 0 the flag clears and
                                    // stage 2 starts the opponent's kick.
                                    if (!outcomeShown) {
                                        if (panelOffset >= 26) {
                                            if (frameCounter < 10) {
                                                if (frameCounter == 0) {
                                                    if (shotSaved == 0) {
                                                        if (shotDirection < 9) {
                                                            // A goal needs both shotSaved 0 and a direction
                                                            // under 9, the same test that chose the goal banner
                                                            // above. Because frameCounter is 0 only on the first
                                                            // held frame, each kick adds to the score at most
                                                            // once.
                                                            homeGoals++;
                                                        }
                                                    }
                                                }
                                                frameCounter++;
                                            } else {
                                                outcomeShown = true;
                                            }
                                        } else {
                                            // frameCounter is set to 0 on every sliding frame, so
                                            // the 10-frame hold always starts from 0 no matter
                                            // what an earlier wait left in it.
                                            panelOffset += 2;
                                            frameCounter = 0;
                                        }
                                    } else if (panelOffset == 26) {
                                        // While the panel waits at 26 for the 5 key, the panel
                                        // image owned by midlet.menuCanvas is drawn along the
                                        // bottom edge. Modes 1, 2 and 3 draw the same image in the
                                        // same place.
                                        g.drawImage(midlet.menuCanvas.panelImage, width / 2, 204, 33);
                                    } else if (panelOffset > 0 && panelOffset <= 24) {
                                        panelOffset -= 2;
                                    } else if (panelOffset <= 0) {
                                        outcomeShown = false;
                                        stage = 2;
                                        frameCounter = 0;
                                    }
                                    // The panel's y is -27 + panelOffset, so at 0 it sits just
                                    // above the screen and at 26 its top is at -1. The score text
                                    // moves with it, 7 pixels lower, and shows the total that was
                                    // updated earlier in this frame.
                                    g.drawImage(panelImage, width / 2, -27 + panelOffset, 17);
                                    TextRenderer.drawText(g, homeGoals + " : " + awayGoals, width / 2, -20 + panelOffset, 20);
                                    break;
                            }
                            break;
                        // Stage 1 is the opponent's kick, with the player's keeper on the bottom
                        // edge of the screen. Its phases run from 0 to 8. Phase 0 is a wait, then
                        // comes the run-up, a random aim in phase 2, the kick sound in phase 3,
                        // the ball's flight in phases 4 to 7 and the outcome in phase 8.
                        case 1:
                            g.drawImage(background, width / 2, 0, 17);
                            // From phase 1 to 7 the phase steps every third frame in round 1,
                            // every second frame in round 2 and every frame in round 3. Phases 3
                            // to 7, the only ones where a dive can save, therefore span 15, 10 and
                            // 5 frames. For any other round the phase never moves past 1.
                            if (shotPhase >= 1 && shotPhase < 8) {
                                tickCount++;
                                switch (round) {
                                    default:
                                        break;
                                    case 1:
                                        if (tickCount % 3 == 0) {
                                            shotPhase++;
                                        }
                                        break;
                                    case 2:
                                        if (tickCount % 2 == 0) {
                                            shotPhase++;
                                        }
                                        break;
                                    case 3:
                                        shotPhase++;
                                        break;
                                }
                            }
                            switch (shotPhase) {
                                default:
                                    break;
                                case 0:
                                    // Phase 0 lasts 21 frames. frameCounter, which was set to 0
                                    // when stage 2 began, counts up to 20, and the frame after
                                    // that starts phase 1.
                                    if (frameCounter < 20) {
                                        frameCounter++;
                                    } else if (shotPhase == 0) {
                                        shotPhase = 1;
                                    }
                                    g.drawImage(strikerFrames[0], 105, 90, 20);
                                    g.drawImage(ballFrame5, width / 2, 130, 3);
                                    break;
                                case 1:
                                    g.drawImage(strikerFrames[1], 100, 92, 20);
                                    g.drawImage(ballFrame5, width / 2, 130, 3);
                                    break;
                                case 2:
                                    g.drawImage(strikerFrames[2], 91, 93, 20);
                                    // The opponent's aim is re-rolled on every frame spent in
                                    // phase 2, so the last roll is the one used. Math.abs of
                                    // nextInt % 11 gives 0 to 10, which indexes arcX and arcY.
                                    // Since the save test needs shotPhase 3 or more, a dive is
                                    // always judged against this final value.
                                    shotDirection = Math.abs(random.nextInt() % 11);
                                    g.drawImage(ballFrame5, width / 2, 130, 3);
                                    break;
                                case 3:
                                    g.drawImage(strikerFrames[3], 90, 93, 20);
                                    if (midlet.soundMode == 0) {
                                        try {
                                            midlet.kickPlayer.start();
                                        } catch (Exception exception) {
                                        }
                                    }
                                    g.drawImage(ballFrame5, width / 2, 130, 3);
                                    break;
                                case 4:
                                    g.drawImage(strikerFrames[4], 91, 92, 20);
                                    // The ball moves from (width/2, 130) toward arcX and arcY of
                                    // shotDirection, k fifths of the way with k equal to the phase
                                    // minus 3, and phase 8 draws it at the target itself. With a
                                    // width of 176 and direction 4 at (88, 166), phase 4 keeps x
                                    // at 88 and gives y = 130 + 36 / 5 = 137.
                                    g.drawImage(ballFrame4, width / 2 + ((arcX[shotDirection] - width / 2) * 1) / 5, 130 + ((arcY[shotDirection] - 130) * 1) / 5, 3);
                                    break;
                                case 5:
                                    g.drawImage(strikerFrames[4], 91, 92, 20);
                                    g.drawImage(ballFrame3, width / 2 + ((arcX[shotDirection] - width / 2) * 2) / 5, 130 + ((arcY[shotDirection] - 130) * 2) / 5, 3);
                                    if (midlet.soundMode == 0) {
                                        try {
                                            midlet.kickPlayer.stop();
                                        } catch (Exception exception) {
                                        }
                                    }
                                    break;
                                case 6:
                                    g.drawImage(strikerFrames[4], 91, 92, 20);
                                    g.drawImage(ballFrame2, width / 2 + ((arcX[shotDirection] - width / 2) * 3) / 5, 130 + ((arcY[shotDirection] - 130) * 3) / 5, 3);
                                    break;
                                case 7:
                                    g.drawImage(strikerFrames[4], 91, 92, 20);
                                    g.drawImage(ballFrame1, width / 2 + ((arcX[shotDirection] - width / 2) * 4) / 5, 130 + ((arcY[shotDirection] - 130) * 4) / 5, 3);
                                    break;
                                case 8:
                                    g.drawImage(strikerFrames[4], 91, 92, 20);
                                    // shotSaved can only have been set by the dive check, since
                                    // resetRound cleared it when stage 1 was loaded. resultType 2
                                    // is goal, 3 is miss (directions 9 and 10) and 4 is saved, and
                                    // it selects the overlay drawn after the door.
                                    if (shotSaved == 0) {
                                        g.drawImage(ballIdle, width / 2 + (arcX[shotDirection] - width / 2), 130 + (arcY[shotDirection] - 130), 3);
                                        // Directions 9 and 10 have arcY 106, above the row of 6 to
                                        // 8, and they score as misses. A save set by the dive
                                        // check replaces either result with resultType 4.
                                        if (shotDirection < 9) {
                                            resultType = 2;
                                        } else {
                                            resultType = 3;
                                        }
                                    } else {
                                        resultType = 4;
                                    }
                                    // The panel cycle matches stage 0 with two differences. The
                                    // first held frame also adds this kick to shotsTaken, and once
                                    // the 10-frame hold ends the match can be decided here. Stage
                                    // 0 always comes before stage 1 within a match, so shotsTaken
                                    // is the number of kicks each side has taken.
                                    if (!outcomeShown) {
                                        if (panelOffset >= 26) {
                                            if (frameCounter < 10) {
                                                if (frameCounter == 0) {
                                                    shotsTaken++;
                                                    if (shotSaved == 0) {
                                                        if (shotDirection < 9) {
                                                            awayGoals++;
                                                        }
                                                    }
                                                }
                                                frameCounter++;
                                            } else if (shotsTaken <= 2) {
                                                outcomeShown = true;
                                            } else if (shotsTaken != 3 && shotsTaken != 4) {
                                                if (shotsTaken >= 5) {
                                                    // A win moves round up by one, so winning the final
                                                    // sets 4. It also counts the match in
                                                    // midlet.matchesWon and switches to mode 1.
                                                    // outcomeShown stays false here, and mode 0 does not
                                                    // run again until startNewMatch.
                                                    if (homeGoals > awayGoals) {
                                                        switch (round) {
                                                            case 1:
                                                                round = 2;
                                                                break;
                                                            case 2:
                                                                round = 3;
                                                                break;
                                                            case 3:
                                                                round = 4;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        midlet.matchesWon++;
                                                        mode = 1;
                                                    } else if (homeGoals < awayGoals) {
                                                        showEliminatedScreen();
                                                    } else {
                                                        // A level score after five or more kicks each plays
                                                        // on one kick at a time, and the same any-lead test
                                                        // is applied after every later kick.
                                                        outcomeShown = true;
                                                    }
                                                }
                                            } else {
                                                switch (shotsTaken) {
                                                    default:
                                                        break;
                                                    case 4:
                                                        if (homeGoals - awayGoals >= 2) {
                                                            switch (round) {
                                                                case 1:
                                                                    round = 2;
                                                                    break;
                                                                case 2:
                                                                    round = 3;
                                                                    break;
                                                                case 3:
                                                                    round = 4;
                                                                    break;
                                                            }
                                                            midlet.matchesWon++;
                                                            mode = 1;
                                                        } else if (awayGoals - homeGoals >= 2) {
                                                            showEliminatedScreen();
                                                        } else {
                                                            outcomeShown = true;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (homeGoals - awayGoals >= 3) {
                                                            switch (round) {
                                                                case 1:
                                                                    round = 2;
                                                                    break;
                                                                case 2:
                                                                    round = 3;
                                                                    break;
                                                                case 3:
                                                                    round = 4;
                                                                    break;
                                                            }
                                                            midlet.matchesWon++;
                                                            mode = 1;
                                                        } else if (awayGoals - homeGoals >= 3) {
                                                            showEliminatedScreen();
                                                        } else {
                                                            outcomeShown = true;
                                                        }
                                                        break;
                                                }
                                            }
                                        } else {
                                            panelOffset += 2;
                                            frameCounter = 0;
                                        }
                                    } else if (panelOffset > 0 && panelOffset <= 24) {
                                        panelOffset -= 2;
                                    } else if (panelOffset <= 0) {
                                        outcomeShown = false;
                                        // Stage 3 runs loadStageOne on the next frame, which calls
                                        // resetRound and hands the kick back to the player in
                                        // stage 0.
                                        stage = 3;
                                        frameCounter = 0;
                                    }
                                    g.drawImage(panelImage, width / 2, -27 + panelOffset, 17);
                                    TextRenderer.drawText(g, homeGoals + " : " + awayGoals, width / 2, -20 + panelOffset, 20);
                                    break;
                            }
                            // diveType is the dive the player picks with a key, set once per
                            // opponent kick. After that, diveStep advances one per frame up to 4
                            // and stops. The shot is saved when diveStep is 2 or 3 while
                            // shotPhase is 3 to 7 and the direction matches the dive: type 7
                            // covers 0, 9 covers 2, 4 covers 3, 6 covers 5, 1 covers 6, 2 covers
                            // 7, 3 covers 8, and 5 or 8 cover 1 and 4. Directions 9 and 10 match
                            // no dive.
                            switch (diveType) {
                                default:
                                    break;
                                case 0:
                                    // With no dive chosen, the keeper stands centred on the bottom
                                    // edge.
                                    g.drawImage(keeperCenter, width / 2, height, 33);
                                    break;
                                case 1:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        // diveStep is tested right after its increment, so only
                                        // the second and third frames after the key press count. A
                                        // press whose two frames fall outside shotPhase 3 to 7
                                        // cannot save the shot.
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 6) {
                                            shotSaved = 1;
                                        }
                                    }
                                    // Each dive draws five poses keyed by diveStep and anchored to
                                    // the bottom edge. After step 4 the last pose stays on screen
                                    // until resetRound clears diveType, so only one dive can be
                                    // made per opponent kick.
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperLeft1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperLeft2, width / 2 - 2, height - 15, 40);
                                            break;
                                        case 2:
                                            g.drawImage(keeperLeft3, width / 2 - 4, height - 30, 40);
                                            break;
                                        case 3:
                                            g.drawImage(keeperLeft3, width / 2 - 6, height - 40, 40);
                                            break;
                                        case 4:
                                            g.drawImage(keeperLeft4, width / 2, height, 40);
                                            break;
                                    }
                                    break;
                                case 2:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 7) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperJump, width / 2, height - 2, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperJump, width / 2, height - 4, 33);
                                            break;
                                        case 2:
                                            g.drawImage(keeperJump, width / 2, height - 4, 33);
                                            break;
                                        case 3:
                                            g.drawImage(keeperJump, width / 2, height - 2, 33);
                                            break;
                                        case 4:
                                            g.drawImage(keeperCenter, width / 2, height, 33);
                                            break;
                                    }
                                    break;
                                case 3:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 8) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperRight1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperRight2, width / 2 + 2, height - 15, 36);
                                            break;
                                        case 2:
                                            g.drawImage(keeperRight3, width / 2 + 4, height - 30, 36);
                                            break;
                                        case 3:
                                            g.drawImage(keeperRight3, width / 2 + 6, height - 40, 36);
                                            break;
                                        case 4:
                                            g.drawImage(keeperRight4, width / 2, height, 36);
                                            break;
                                    }
                                    break;
                                case 4:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 3) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperLeft1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperLeft2, width / 2 - 4, height - 5, 40);
                                            break;
                                        case 2:
                                            g.drawImage(keeperLeft3, width / 2 - 6, height - 10, 40);
                                            break;
                                        case 3:
                                            g.drawImage(keeperLeft3, width / 2 - 8, height - 15, 40);
                                            break;
                                        case 4:
                                            g.drawImage(keeperLeft4, width / 2, height, 40);
                                            break;
                                    }
                                    break;
                                // Types 5 and 8 share this branch and cover directions 1 and 4,
                                // the centre column's bottom and middle targets. The 5 key and the
                                // 8 key both choose type 8.
                                case 5:
                                case 8:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && (shotDirection == 1 || shotDirection == 4)) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperLeft1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperLeft2, width / 2, height, 33);
                                            break;
                                        case 2:
                                            g.drawImage(keeperLeft3, width / 2, height, 33);
                                            break;
                                        case 3:
                                            g.drawImage(keeperLeft3, width / 2, height, 33);
                                            break;
                                        case 4:
                                            g.drawImage(keeperLeft4, width / 2, height, 33);
                                            break;
                                    }
                                    break;
                                case 6:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 5) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperRight1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperRight2, width / 2 + 4, height - 5, 36);
                                            break;
                                        case 2:
                                            g.drawImage(keeperRight3, width / 2 + 6, height - 10, 36);
                                            break;
                                        case 3:
                                            g.drawImage(keeperRight3, width / 2 + 8, height - 15, 36);
                                            break;
                                        case 4:
                                            g.drawImage(keeperRight4, width / 2, height, 36);
                                            break;
                                    }
                                    break;
                                case 7:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 0) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperLeft1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperLeft2, width / 2, height, 40);
                                            break;
                                        case 2:
                                            g.drawImage(keeperLeft3, width / 2, height, 40);
                                            break;
                                        case 3:
                                            g.drawImage(keeperLeft3, width / 2, height, 40);
                                            break;
                                        case 4:
                                            g.drawImage(keeperLeft4, width / 2, height, 40);
                                            break;
                                    }
                                    break;
                                case 9:
                                    if (diveStep < 4) {
                                        diveStep++;
                                        if ((diveStep == 2 || diveStep == 3) && shotPhase >= 3 && shotPhase <= 7 && shotDirection == 2) {
                                            shotSaved = 1;
                                        }
                                    }
                                    switch (diveStep) {
                                        case 0:
                                            g.drawImage(keeperRight1, width / 2, height, 33);
                                            break;
                                        case 1:
                                            g.drawImage(keeperRight2, width / 2, height, 36);
                                            break;
                                        case 2:
                                            g.drawImage(keeperRight3, width / 2, height, 36);
                                            break;
                                        case 3:
                                            g.drawImage(keeperRight3, width / 2, height, 36);
                                            break;
                                        case 4:
                                            g.drawImage(keeperRight4, width / 2, height, 36);
                                            break;
                                    }
                                    break;
                            }
                            // The goal frame is drawn after the keeper, so it lies on top of him,
                            // and before the result banner. resultType selects that banner, and 0,
                            // the value resetRound sets, draws none until phase 8 sets one.
                            g.drawImage(doorImage, width / 2, height, 33);
                            switch (resultType) {
                                default:
                                    break;
                                case 2:
                                    g.drawImage(goalImage, width / 2, height / 2, 3);
                                    break;
                                case 3:
                                    g.drawImage(missedImage, width / 2, height / 2, 3);
                                    break;
                                case 4:
                                    g.drawImage(savedImage, width / 2, height / 2, 3);
                                    break;
                            }
                            // The bottom image appears only while an undecided outcome waits at 26
                            // for the 5 key.
                            if (panelOffset == 26 && outcomeShown) {
                                g.drawImage(midlet.menuCanvas.panelImage, width / 2, 204, 33);
                            }
                            break;
                    }
                } else if (!training.finished) {
                    training.paint(g);
                } else if (training.finished) {
                    training.finished = false;
                    round = 1;
                    mode = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
                break;

            // Mode 1 shows the score of the match just won over the summary image. It stays until
            // the 5 key in keyPressed starts the next match or, after the final, shows the
            // champion screen.
            case 1:
                g.drawImage(background, width / 2, 0, 17);
                g.drawImage(panelImage, width / 2, 0, 17);
                g.drawImage(gameSummary, width / 2, height, 33);
                g.drawImage(menuOverlay, width / 2, height - 10, 33);
                TextRenderer.drawText(g, homeGoals + " : " + awayGoals, width / 2, 8, 20);
                g.drawImage(midlet.menuCanvas.panelImage, width / 2, 204, 33);
                break;

            // Mode 2 is the round's intro banner. It stays still while panelOffset is 0. The 5 key
            // sets 2, then the banner rises 2 pixels a frame, and the frame that finds 26 puts
            // panelOffset back to 0 and switches to mode 0. The text follows round, so round 4
            // draws no title.
            case 2:
                g.drawImage(background, width / 2, 0, 17);
                g.drawImage(doorImage, width / 2, 82, 17);
                g.drawImage(panelImage, width / 2, 0 - panelOffset, 17);
                if (panelOffset > 0 && panelOffset < 26) {
                    panelOffset += 2;
                } else if (panelOffset == 26) {
                    panelOffset = 0;
                    mode = 0;
                }
                switch (round) {
                    default:
                        break;
                    case 1:
                        TextRenderer.drawText(g, "Quarter-final", width / 2, 8 - panelOffset, 20);
                        break;
                    case 2:
                        TextRenderer.drawText(g, "Semi-final", width / 2, 8 - panelOffset, 20);
                        break;
                    case 3:
                        TextRenderer.drawText(g, "Final", width / 2, 8 - panelOffset, 20);
                        break;
                }
                g.drawImage(midlet.menuCanvas.panelImage, width / 2, 204, 33);
                break;

            // Mode 3 recomputes totalScore on every frame as matchesWon plus trainingCount before
            // listing the three numbers.
            case 3:
                totalScore = midlet.matchesWon + trainingCount;
                g.drawImage(background, width / 2, 0, 17);
                TextRenderer.drawText(g, "Training: " + trainingCount, width / 2, height / 2 - 10, 20);
                TextRenderer.drawText(g, "Won: " + midlet.matchesWon, width / 2, height / 2, 20);
                TextRenderer.drawText(g, "Total Score: " + totalScore, width / 2, height / 2 + 15, 20);
                g.drawImage(midlet.menuCanvas.panelImage, width / 2, 204, 33);
                break;
        }
    }

    /**
     * Key releases matter only while training runs. In rounds 1 to 4 they are ignored.
     */
    public final void keyReleased(int keyCode) {
        if (round == 0) {
            training.handleKeyReleased(keyCode);
        }
    }

    /**
     * In round 0, keys go to training first and then still run through the switch below, so pause
     * and the menu key act in every round. Each case pairs a keypad digit with a negative device
     * key code.
     */
    public final void keyPressed(int keyCode) {
        // Training receives every key while round is 0, even while paused, because this call comes
        // before the pause checks in the switch below.
        if (round == 0) {
            training.handleKey(keyCode);
        }
        switch (keyCode) {
            // The 5 key, or device code -5, is the action key, and its effect depends on mode and
            // stage. It does nothing while paused.
            case -5:
            case Canvas.KEY_NUM5:
                if (!paused) {
                    switch (mode) {
                        default:
                            break;
                        case 0:
                            if (round > 0) {
                                switch (stage) {
                                    // In stage 1 the 5 key doubles as the centre dive, type 8, as
                                    // long as no dive has been chosen for this kick.
                                    case 1:
                                        if (diveType == 0) {
                                            diveStep = 0;
                                            diveType = 8;
                                        }
                                        // outcomeShown is false during a kick, so this acts only
                                        // once an undecided outcome waits at 26. Setting 24 lets
                                        // paint slide the panel back up.
                                        if (outcomeShown && panelOffset == 26) {
                                            panelOffset = 24;
                                        }
                                        break;
                                    // In stage 0 the first press starts charging and the second
                                    // fires at the current chargeLevel, unless the shot at 60 has
                                    // already fired. If no frame ran between the presses,
                                    // chargeLevel is 0, which matches no case in chooseTarget, so
                                    // shotDirection keeps its current value, 0 after resetRound.
                                    case 0:
                                        if (charging) {
                                            if (shotPhase == 0) {
                                                chooseTarget();
                                                shotPhase = 1;
                                            }
                                        } else {
                                            charging = true;
                                        }
                                        if (outcomeShown && panelOffset == 26) {
                                            panelOffset = 24;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // In mode 1, round already names the next match, so 4 means the final was
                        // won. For rounds 1 to 3 the lead tests that ended the match are run
                        // again. With the score that produced the win they pass, and startNewMatch
                        // resets the score and shows the mode 2 banner.
                        case 1:
                            switch (round) {
                                default:
                                    break;
                                case 4:
                                    showChampionScreen();
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    if (shotsTaken != 3 && shotsTaken != 4) {
                                        if (shotsTaken >= 5) {
                                            if (homeGoals > awayGoals) {
                                                startNewMatch();
                                            } else if (homeGoals < awayGoals) {
                                                showEliminatedScreen();
                                            }
                                        }
                                        break;
                                    }
                                    switch (shotsTaken) {
                                        default:
                                            break;
                                        case 4:
                                            if (homeGoals - awayGoals >= 2) {
                                                startNewMatch();
                                            } else if (awayGoals - homeGoals >= 2) {
                                                showEliminatedScreen();
                                            }
                                            break;
                                        case 3:
                                            if (homeGoals - awayGoals >= 3) {
                                                startNewMatch();
                                            } else if (awayGoals - homeGoals >= 3) {
                                                showEliminatedScreen();
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // In mode 2 the key only starts the banner's slide, and paint does the
                        // rest. A press while it is already moving has no effect.
                        case 2:
                            if (panelOffset == 0) {
                                panelOffset = 2;
                            }
                            break;
                    }
                }
                break;
            case -6:
            case Canvas.KEY_STAR:
                if (!paused) {
                    if (mode == 0) {
                        // The menu key works only in mode 0. The state is set before the display
                        // switch.
                        SoccerChallenge_N60.state = 15;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                }
                break;
            case -7:
            case Canvas.KEY_POUND:
                // The pause key is the only case in this switch with no paused test, so it toggles
                // both ways. repaint is requested at once so the banner appears or disappears
                // without waiting for another frame request.
                paused = !paused;
                repaint();
                break;
            case -1:
            // Dive keys act only in mode 0, stage 1, and only while diveType is 0, so the first
            // dive key pressed during a kick is the one used. This key sets type 2, which covers
            // direction 7.
            case Canvas.KEY_NUM2:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (round > 0) {
                                if (diveType == 0) {
                                    diveStep = 0;
                                    diveType = 2;
                                }
                            }
                        }
                    }
                }
                break;
            // Key 1 picks dive type 1, which covers direction 6. Across the dive keys the keypad
            // layout mirrors the opponent's grid. Keys 1, 2 and 3 guard 6, 7 and 8, whose arcY of
            // 138 is highest on screen. Keys 4 and 6 guard the middle row's outer targets 3 and 5,
            // and keys 7 and 9 the bottom corners 0 and 2.
            case Canvas.KEY_NUM1:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (round > 0) {
                                if (diveType == 0) {
                                    diveStep = 0;
                                    diveType = 1;
                                }
                            }
                        }
                    }
                }
                break;
            // Key 3 picks dive type 3, which covers direction 8, the top target on the right.
            case Canvas.KEY_NUM3:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (round > 0) {
                                if (diveType == 0) {
                                    diveStep = 0;
                                    diveType = 3;
                                }
                            }
                        }
                    }
                }
                break;
            case -2:
            // Key 8, or device code -2, picks type 8 just like the 5 key, covering directions 1
            // and 4 in the centre column.
            case Canvas.KEY_NUM8:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (round > 0) {
                                if (diveType == 0) {
                                    diveStep = 0;
                                    diveType = 8;
                                }
                            }
                        }
                    }
                }
                break;
            case -3:
            // Key 4, or device code -3, picks type 4, which covers direction 3, the middle target
            // on the left.
            case Canvas.KEY_NUM4:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (round > 0) {
                                if (diveType == 0) {
                                    diveStep = 0;
                                    diveType = 4;
                                }
                            }
                        }
                    }
                }
                break;
            case -4:
            // Key 6, or device code -4, picks type 6, which covers direction 5, the middle target
            // on the right. This case tests stage and diveType but not round.
            case Canvas.KEY_NUM6:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (diveType == 0) {
                                diveStep = 0;
                                diveType = 6;
                            }
                        }
                    }
                }
                break;
            // Key 7 picks type 7, which covers direction 0, the bottom target on the left.
            case Canvas.KEY_NUM7:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (round > 0) {
                                if (diveType == 0) {
                                    diveStep = 0;
                                    diveType = 7;
                                }
                            }
                        }
                    }
                }
                break;
            // Key 9 picks type 9, which covers direction 2, the bottom target on the right. Like
            // key 6, it tests no round.
            case Canvas.KEY_NUM9:
                if (!paused) {
                    if (mode == 0) {
                        if (stage == 1) {
                            if (diveType == 0) {
                                diveStep = 0;
                                diveType = 9;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Swaps in the stage 1 sprite set. Only strikerFrames 0 to 4 are replaced, since stage 1 never
     * draws index 5. If a load fails, that field and all later ones keep the previous stage's
     * image. resetRound and the stage change run even then, and setting stage last makes this a
     * one-frame step.
     */
    private void loadStageTwo() {
        try {
            background = Image.createImage("/bg2.png");
            doorImage = Image.createImage("/door2.png");
            strikerFrames[0] = Image.createImage("/es0.png");
            strikerFrames[1] = Image.createImage("/es1.png");
            strikerFrames[2] = Image.createImage("/es2.png");
            strikerFrames[3] = Image.createImage("/es3.png");
            strikerFrames[4] = Image.createImage("/es4.png");
            keeperCenter = Image.createImage("/mg0.png");
            keeperLeft1 = Image.createImage("/mg1l.png");
            keeperLeft2 = Image.createImage("/mg2l.png");
            keeperLeft3 = Image.createImage("/mg3l.png");
            keeperLeft4 = Image.createImage("/mg4l.png");
            keeperRight1 = Image.createImage("/mg1r.png");
            keeperRight2 = Image.createImage("/mg2r.png");
            keeperRight3 = Image.createImage("/mg3r.png");
            keeperRight4 = Image.createImage("/mg4r.png");
            keeperJump = Image.createImage("/mg5.png");
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }
        // resetRound runs before stage is set, so the opponent's kick starts from phase 0 with no
        // dive, save, result or panel left over from the player's kick.
        resetRound();
        stage = 1;
    }

    /**
     * Restores the stage 0 set, including strikerFrames[5], which stage 0 draws in phase 5.
     */
    private void loadStageOne() {
        try {
            background = Image.createImage("/bg1.png");
            doorImage = Image.createImage("/door1.png");
            strikerFrames[0] = Image.createImage("/ms0.png");
            strikerFrames[1] = Image.createImage("/ms1.png");
            strikerFrames[2] = Image.createImage("/ms2.png");
            strikerFrames[3] = Image.createImage("/ms3.png");
            strikerFrames[4] = Image.createImage("/ms4.png");
            strikerFrames[5] = Image.createImage("/ms5.png");
            keeperCenter = Image.createImage("/eg0.png");
            keeperLeft1 = Image.createImage("/eg1l.png");
            keeperLeft2 = Image.createImage("/eg2l.png");
            keeperLeft3 = Image.createImage("/eg3l.png");
            keeperLeft4 = Image.createImage("/eg4l.png");
            keeperRight1 = Image.createImage("/eg1r.png");
            keeperRight2 = Image.createImage("/eg2r.png");
            keeperRight3 = Image.createImage("/eg3r.png");
            keeperRight4 = Image.createImage("/eg4r.png");
            keeperJump = Image.createImage("/eg5.png");
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }
        // As in loadStageTwo, resetRound comes before the stage change, so the player's next kick
        // starts from phase 0 with the aim at 0 and no charge.
        resetRound();
        stage = 0;
    }

    /**
     * Sets every per-kick field back to 0 or false, so the next stage starts from phase 0 with no
     * aim, charge, dive, save, result or panel. It leaves the score, shotsTaken, frameCounter,
     * stage, mode and round alone, and callers set those themselves.
     */
    final void resetRound() {
        shotPhase = 0;
        chargeLevel = 0;
        charging = false;
        outcomeShown = false;
        resultType = 0;
        panelOffset = 0;
        shotSaved = 0;
        shotDirection = 0;
        aimPosition = 0;
        aimDirection = 0;
        chargeLevel = 0;
        randomRoll = 0;
        rollResult = 0;
        diveType = 0;
        diveStep = 0;
        tickCount = 0;
    }

    /**
     * Starts the next match. It clears shotsTaken and both scores, reloads the stage 0 sprites,
     * which also calls resetRound and sets stage 0, and then shows the mode 2 banner. round is not
     * changed here, since the win path in paint has already advanced it.
     */
    final void startNewMatch() {
        shotsTaken = 0;
        homeGoals = 0;
        awayGoals = 0;
        loadStageOne();
        panelOffset = 0;
        mode = 2;
    }

    // Maps the charge level and aim position to a target index, then rolls whether the keeper saves it.
    private void chooseTarget() {
        // chargeLevel picks the row and aimPosition the column. 5 to 15 aim at the bottom row 0 to
        // 2, 20 to 30 the middle row 3 to 5, and 35 to 45 the top row 6 to 8. In those bands aims
        // 0 and 6 go wide, 9 to 11 on the left and 13 to 15 on the right, and aims 1 and 5 go wide
        // on a randomRoll of 0. A chargeLevel of 0 matches no case.
        switch (chargeLevel) {
            case 5:
            case 10:
            case 15:
                switch (aimPosition) {
                    case 0:
                        shotDirection = 9;
                        break;
                    case 2:
                        shotDirection = 0;
                        break;
                    case 3:
                        shotDirection = 1;
                        break;
                    case 4:
                        shotDirection = 2;
                        break;
                    case 1:
                        // Math.abs of nextInt % 3 is 0, 1 or 2, so roll 0 picks the wide target
                        // one time in three and 1 or 2 pick the inner one. At chargeLevel 10 with
                        // aim 1, that gives 9 one time in three and 0 otherwise.
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 9;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 0;
                                break;
                        }
                        break;
                    case 5:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 13;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 2;
                                break;
                        }
                        break;
                    case 6:
                        shotDirection = 13;
                        break;
                }
                break;
            case 20:
            case 25:
            case 30:
                switch (aimPosition) {
                    case 0:
                        shotDirection = 10;
                        break;
                    case 2:
                        shotDirection = 3;
                        break;
                    case 3:
                        shotDirection = 4;
                        break;
                    case 4:
                        shotDirection = 5;
                        break;
                    case 1:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 10;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 3;
                                break;
                        }
                        break;
                    case 5:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 14;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 5;
                                break;
                        }
                        break;
                    case 6:
                        shotDirection = 14;
                        break;
                }
                break;
            case 35:
            case 40:
            case 45:
                switch (aimPosition) {
                    case 2:
                        shotDirection = 6;
                        break;
                    case 3:
                        shotDirection = 7;
                        break;
                    case 4:
                        shotDirection = 8;
                        break;
                    case 0:
                        shotDirection = 11;
                        break;
                    case 1:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 11;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 6;
                                break;
                        }
                        break;
                    case 5:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 15;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 8;
                                break;
                        }
                        break;
                    case 6:
                        shotDirection = 15;
                        break;
                }
                break;
            // At 50 and 55, aims 0, 1, 5 and 6 always miss, wide or above the top row at targetY
            // 72. Aims 2 to 4 reach the top row 6 to 8 two times in three and otherwise go above
            // it, to 17, 18 or 19.
            case 50:
            case 55:
                switch (aimPosition) {
                    case 0:
                        shotDirection = 11;
                        break;
                    case 1:
                        shotDirection = 12;
                        break;
                    case 2:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 17;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 6;
                                break;
                        }
                        break;
                    case 3:
                        shotDirection = 18;
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 18;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 7;
                                break;
                        }
                        break;
                    case 4:
                        randomRoll = Math.abs(random.nextInt() % 3);
                        switch (randomRoll) {
                            case 0:
                                shotDirection = 19;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                shotDirection = 8;
                                break;
                        }
                        break;
                    case 5:
                        shotDirection = 16;
                        break;
                    case 6:
                        shotDirection = 15;
                        break;
                }
                break;
            // At full charge every aim misses. Aims 0, 1, 5 and 6 go to 11, 12, 16 and 15, and
            // aims 2 to 4 go above the top row, to 17 to 19.
            case 60:
                switch (aimPosition) {
                    case 0:
                        shotDirection = 11;
                        break;
                    case 1:
                        shotDirection = 12;
                        break;
                    case 2:
                        shotDirection = 17;
                        break;
                    case 3:
                        shotDirection = 18;
                        break;
                    case 4:
                        shotDirection = 19;
                        break;
                    case 5:
                        shotDirection = 16;
                        break;
                    case 6:
                        shotDirection = 15;
                        break;
                }
                break;
        }
        // rollResult is 0 to 8. The chance that the player's kick is marked saved rises with the
        // round: 2 in 9 in round 1, 3 in 9 in round 2, 4 in 9 in round 3. Any other round leaves
        // shotSaved as it was. The roll is made for missed directions as well.
        rollResult = Math.abs(random.nextInt() % 9);
        switch (round) {
            default:
                break;
            case 1:
                if (rollResult <= 1) {
                    shotSaved = 1;
                } else {
                    shotSaved = 0;
                }
                break;
            case 2:
                if (rollResult <= 2) {
                    shotSaved =  1;
                } else {
                    shotSaved = 0;
                }
                break;
            case 3:
                if (rollResult <= 3) {
                    shotSaved = 1;
                } else {
                    shotSaved = 0;
                }
                break;
        }
    }

    /**
     * The final was won, so the menu canvas is shown with state 18.
     */
    private void showChampionScreen() {
        // totalScore is refreshed to matchesWon plus trainingCount, the same sum mode 3 shows,
        // before the menu canvas takes over.
        totalScore = midlet.matchesWon + trainingCount;
        SoccerChallenge_N60.state = 18;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /**
     * The match was lost, so the menu canvas is shown with state 17.
     */
    private void showEliminatedScreen() {
        // As in showChampionScreen, totalScore is brought up to date before the state value is set
        // and the display switches.
        totalScore = midlet.matchesWon + trainingCount;
        SoccerChallenge_N60.state = 17;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /**
     * Requests a repaint of the whole width by height area. Because paint advances the game, each
     * paint that follows is one game step, and MIDP may merge several requests made before a paint
     * into one.
     */
    public final void refresh() {
        repaint(0, 0, width, height);
    }
    /**
     * Everything shared with the rest of the program is reached through this: screen size, sound
     * mode, kick player, display, menuCanvas, gameCanvas and matchesWon.
     */
    SoccerChallenge_N60 midlet;
    /**
     * 0 while training runs, 1 to 3 for the matches, 4 after the final is won.
     */
    byte round;
    /**
     * 0 plays a match, or training when round is 0. 1 shows the summary of a won match, 2 the
     * round's intro banner, and 3 the score totals.
     */
    byte mode;
    int width;
    int height;
    /**
     * Set by the first ensureStarted call so the start step runs once.
     */
    boolean loaded;
    /**
     * Set by the first 5 press in stage 0 to switch from aiming to charging, and cleared only by
     * resetRound.
     */
    boolean charging;
    /**
     * False while the outcome panel slides down and holds, and true while it waits at 26 and
     * slides back up.
     */
    boolean outcomeShown;
    /**
     * Reused for two waits: the 10-frame outcome hold in both kick stages and the 21-frame pause
     * in stage 1 phase 0.
     */
    int frameCounter;
    int totalScore;
    int trainingCount;
    /**
     * 0 is the player's kick, 1 the opponent's kick, and 2 and 3 are the one-frame loading steps
     * between them.
     */
    int stage;
    boolean paused;
    Random random = new Random();
    /**
     * Goals scored by the player's kicks in stage 0. awayGoals counts the opponent's goals in
     * stage 1, and only startNewMatch resets the two.
     */
    int homeGoals;
    int awayGoals;
    /**
     * Opponent kicks in the current match, counted once per kick on the first held frame of the
     * stage 1 outcome. It drives the 3, 4 and 5+ lead tests.
     */
    int shotsTaken;
    Image background;
    Image doorImage;
    Image panelImage;
    Image ballIdle;
    Image ballFrame1;
    Image ballFrame2;
    Image ballFrame3;
    Image ballFrame4;
    Image ballFrame5;
    /**
     * Six frames in stage 0. Stage 1 replaces frames 0 to 4 with the opponent's and leaves frame 5
     * as it was.
     */
    Image strikerFrames[];
    Image arrowFrames[];
    Image keeperCenter;
    Image keeperLeft1;
    Image keeperLeft2;
    Image keeperLeft3;
    Image keeperLeft4;
    Image keeperRight1;
    Image keeperRight2;
    Image keeperRight3;
    Image keeperRight4;
    Image keeperJump;
    Image goalImage;
    Image savedImage;
    Image menuOverlay;
    Image missedImage;
    Image gameSummary;
    /**
     * Animation step of the current kick: 0 to 9 in stage 0 and 0 to 8 in stage 1. resetRound
     * returns it to 0.
     */
    int shotPhase;
    /**
     * Vertical slide of the score panel, and in mode 2 of the banner, in 2-pixel steps from 0 to
     * 26. A value of 24 set by the 5 key starts the slide back.
     */
    int panelOffset;
    /**
     * 1 when the kick is saved. In stage 0 chooseTarget's roll sets it, and in stage 1 a matching
     * dive does.
     */
    int shotSaved;
    /**
     * Target index. In stage 0 it indexes targetX and targetY from 0 to 19, and in stage 1 it
     * indexes arcX and arcY from 0 to 10.
     */
    int shotDirection;
    /**
     * Arrow position from 0 to 6, with 3 in the centre. aimDirection 0 means the sweep is rising
     * and 1 falling.
     */
    int aimPosition;
    int aimDirection;
    /**
     * Kick power from 0 to 60 in steps of 5, and chooseTarget maps it to a row.
     */
    int chargeLevel;
    /**
     * randomRoll is 0 to 2 and splits aims 1 and 5, or 2 to 4 at charge 50 and 55. rollResult is 0
     * to 8 and decides the keeper's save.
     */
    int randomRoll;
    int rollResult;
    /**
     * Chosen dive, from 0 for none to 9. The dive keys set it only while it is 0, and resetRound
     * clears it.
     */
    int diveType;
    /**
     * Dive animation step from 0 to 4. It advances once per frame after a dive is chosen and then
     * holds at 4.
     */
    int diveStep;
    /**
     * Frames counted from stage 1 phase 1 onward, and used only to pace the phase by round.
     */
    int tickCount;
    /**
     * Stage 1 result banner: 2 goal, 3 miss, 4 saved, and 0 for none until phase 8.
     */
    int resultType;
    /**
     * Twenty player-kick targets. 0 to 8 form a three by three grid, with rows at y 146, 118 and
     * 100 and columns near 26, 88 and 150. 9 to 12 lie at x 5 on the left, 13 to 16 at x 171 on
     * the right, and 17 to 19 at y 72 above the grid.
     */
    int targetX[] = {
        26, 88, 150, 26, 88, 150, 30, 88, 146, 5, 
        5, 5, 5, 171, 171, 171, 171, 26, 88, 150
    };
    int targetY[] = {
        146, 146, 146, 118, 118, 118, 100, 100, 100, 146, 
        118, 100, 72, 146, 118, 100, 72, 72, 72, 72
    };
    /**
     * Opponent targets. 0 to 8 form a three by three grid with x 0, 88 and 176 and rows at y 204,
     * 166 and 138. 9 and 10 sit at y 106, above that grid, and score as misses. The phase 2 roll
     * picks an index from 0 to 10.
     */
    int arcX[] = {
        0, 88, 176, 0, 88, 176, 0, 88, 176, 0, 
        88, 176
    };
    int arcY[] = {
        204, 204, 204, 166, 166, 166, 138, 138, 138, 106, 
        106, 106
    };
    /**
     * Owns round 0. paint and both key handlers defer to it while round is 0, and its finished
     * flag starts round 1.
     */
    GameScreen training;
}
