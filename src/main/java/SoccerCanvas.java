/*
 * Draws the game's menu screens on a full-screen canvas and drives them as a state machine keyed
 * by the static SoccerChallenge_N60.state. paint() switches on that state. Some states only draw:
 * the loading bar, intro, main menu, mode choice, paged text, scorecards and the pause actions.
 * Others are transitions done during painting: they relabel the menu, swap the background and hand
 * the Display to another screen. keyPressed() turns keys into cursor moves, page turns and
 * select(), and select() picks the next state from menuPosition, actionPosition or mode. update()
 * must be called repeatedly, because its repaint is what advances the loading bar and runs those
 * transition states.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoccerCanvas extends FullCanvas
{
    /**
     * Owning MIDlet, read for the display, font, screen size, the game canvas, the score forms,
     * sound mode and match results.
     */
    SoccerChallenge_N60 midlet;
       
    /**
     * Counts 0 to 100 and wraps, one step per update().
     */
    public int updateCount;
    /**
     * Grows by 5 per paint in state 0 to fill the 120-pixel bar. In state 2 it is reused as a
     * flag: 0 means the menu image must be reloaded first. Within this class only the finished
     * loading bar sets it back to 0.
     */
    byte loadProgress;
    
    /**
     * Page shown by paintPagedText, counted from 1. Key handlers may push it outside the valid
     * range and select() sets it to 0; the next paint clamps it into 1..pageCount.
     */
    public int currentPage;
    /**
     * Page count of the text last painted, rewritten by each paintPagedText call.
     */
    int pageCount;
     
    Image loadingImage;
    Image introImage;
    Image buttonHighlight;
    Image buttonNormal;
    Image panelImage;
              
    Image menuImage;
    Image fieldImage;
    
    /**
     * Six name and score slots filled by parseTopScores. The table in state 23 shows slots 0 to 4.
     * Slot 5 receives the player's totalScore when a score is offered for submission.
     */
    String[] topPlayers = {"A", "B", "C", "D", "E", "F"};
    int[] topScores = {0, 0, 0, 0, 0, 0};
    
    /**
     * Slot 0 is relabeled to "Continue" or "Play Again" by the transition states, and select()
     * compares that label. Slot 2 is toggled between the two sound labels. The index picked here
     * plus 20 gives the state entered from the main menu.
     */
    String[] menuStrings = {"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Examplesoft", "Exit"};
    String[] modes = {"Training", "Shootout"};
    /**
     * Choices on the pause screen (state 100); select() acts on each by its index 0 to 3.
     */
    String[] actions = {"Continue", "New Game", "Main Menu", "Exit"};
    
    /**
     * Rebuilt on each paint of a text state, so it holds whatever text was drawn last.
     */
    String[] instructions;
    
    /**
     * Main menu cursor, 0 to menuStrings.length-1, wrapping at both ends.
     */
    int menuPosition; 
    /**
     * Pause menu cursor, 0 to actions.length-1, wrapping at both ends.
     */
    int actionPosition;
    /**
     * Set to 0 when a menu screen is shown and 2 when play is handed to the game canvas; state 23
     * draws its table only while this is 0.
     */
    int viewState;
    /**
     * Selected game type in state 20: 0 leads to state 200 and 1 leads to state 201.
     */
    int mode;
    /**
     * Highest valid value of mode, used by the wrap-around in keyPressed.
     */
    int trainingItems = 1;
    
    /**
     * While true, fire and the up/down navigation are ignored; nothing in this class sets it.
     */
    boolean busy;
    /**
     * Set true when the player agrees to submit or download scores and false when they decline,
     * before the score form is shown or skipped.
     */
    boolean downloadTopTenScores;
    /**
     * True once a match has been paused (state 15). It makes state 20 skip the mode choice and
     * return to the game. Starting a new game clears it.
     */
    boolean saveGame;
    
    /**
     * Loads every menu image once. The createImage calls run in order, so the first one that fails
     * leaves it and all later images null. The failure is only printed.
     */
    public SoccerCanvas(SoccerChallenge_N60 m)
    {
        midlet = m;
        
        try 
        {
            menuImage = Image.createImage("/menu.png");
            introImage = Image.createImage("/intro.png");
            fieldImage = Image.createImage("/gf.png");
            loadingImage = Image.createImage("/loading.gif");
            panelImage = Image.createImage("/p.png");
            buttonNormal = Image.createImage("/btn1.png");
            buttonHighlight = Image.createImage("/btn2.png");
        } 
        catch (Exception e) 
        { 
            e.printStackTrace(); 
        }
    }

    /**
     * Requests a collection from the VM; it is only a hint, so memory is not guaranteed to be
     * freed.
     */
    public static void collectGarbage() 
    {
        System.gc();
    }

    /**
     * Renders the current state. Several states also change state, flags or the shown Display as a
     * side effect, so each repaint can move the machine forward.
     */
    public final void paint(Graphics g)
    {
        g.setFont(midlet.font);
        g.setColor(0, 0, 0);
        // Clears a fixed 250 by 250 area before the state's own drawing.
        g.fillRect(0, 0, 250, 250);
                                         
        switch(SoccerChallenge_N60.state)
        {
            case 0:
                
                g.setColor(255,255,255);
                g.fillRect(0, 0, midlet.width, midlet.height);
                g.drawImage(loadingImage, midlet.width/2, midlet.height/2, Graphics.HCENTER | Graphics.VCENTER);
                
                g.setColor(255,255,255);
                g.fillRect(midlet.width/2 - 60, midlet.height - 20, 120, 10);
                g.setColor(255,0,0);
                
                // With 5 added per paint, the bar fills after 24 paints (24 × 5 = 120), then the
                // state moves on to the intro.
                loadProgress += 5;
                
                g.fillRect(midlet.width/2 - 60, midlet.height - 20, loadProgress, 10);
                g.setColor(0,0,0);
                g.drawRect(midlet.width/2 - 60, midlet.height - 20, 120, 10);
                
                if(loadProgress >= 120)
                { 
                    loadProgress = 0;
                    SoccerChallenge_N60.state = 1;
                }
                
            break;
            
            case 1:
                                            
                try
                {
                    // Called on every paint of the intro. Any exception from the player is
                    // swallowed so the intro image is still drawn.
                    midlet.introPlayer.start();
                }
                
                catch(Exception e){}
                
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);   
            
            break;
            
            case 2:
                
                try
                {
                    // Stops the intro music on each menu paint; errors are ignored as above.
                    midlet.introPlayer.stop();
                }
                
                catch(Exception e){}
                
                // The first menu frame only reloads /menu.png, which states 17 and 18 may have
                // replaced with /bg2.png. It draws no buttons that frame and sets the flag so
                // later frames draw.
                if(loadProgress == 0)
                {
                    loadProgress++;
                    
                    try 
                    {
                        menuImage = Image.createImage("/menu.png");
                    } 
                    catch (Exception e) 
                    { 
                        e.printStackTrace(); 
                    }
                }
                
                else
                {
                    g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                    
                    // Four button rows are visible out of the seven menu entries.
                    for(int i=0;i<4;i++)
                    {
                        // Up to entry 3 the list is unscrolled and the highlight moves between
                        // rows. Beyond that the list scrolls so the selected entry stays on the
                        // last row.
                        if(menuPosition < 4)
                        {
                            if(i == menuPosition)
                            {              
                                // Row y is height/6 + 35 + i*31 for the button, and the label sits
                                // 5 pixels lower.
                                g.drawImage(buttonHighlight, midlet.width/2, midlet.height/6 - 6 + i*31 + 35+6, Graphics.TOP | Graphics.HCENTER);
                                g.setColor(255, 0, 0);
                                TextRenderer.drawText(g, menuStrings[i], midlet.width/2, midlet.height/6 - 6 + i*31 + 35 + 11, 20, 0, TextRenderer.normalFont);  
                            }
                            else
                            {
                                g.drawImage(buttonNormal, midlet.width/2, midlet.height/6 - 6 + i*31 + 35+6, Graphics.TOP | Graphics.HCENTER);
                                TextRenderer.drawText(g, menuStrings[i], midlet.width/2, midlet.height/6 - 6 + i*31 + 35 + 11, 20, 0, TextRenderer.normalFont);
                            }
                        }
                        else
                        {
                            if(i == 3)
                                g.drawImage(buttonHighlight, midlet.width/2, midlet.height/6 - 6 + i*31 + 35+6, Graphics.TOP | Graphics.HCENTER);
                            else
                                g.drawImage(buttonNormal, midlet.width/2, midlet.height/6 - 6 + i*31 + 35+6, Graphics.TOP | Graphics.HCENTER);
                            
                            // Scrolled case: with menuPosition 6, rows 0 to 3 show entries 3 to 6
                            // and the highlighted row 3 shows entry 6.
                            TextRenderer.drawText(g, menuStrings[i + (menuPosition-3)], midlet.width/2, midlet.height/6 - 6 + i*31 + 35 + 11, 20, 0, TextRenderer.normalFont); 
                        }
                    }
                }
                
                // Same markers paintPagedText uses for earlier and later pages, drawn here because
                // the list scrolls.
                TextRenderer.drawText(g, "{", midlet.width - 18, (midlet.height/6 - 8) + 30, 20);
                TextRenderer.drawText(g, "}", midlet.width - 18, midlet.height - 15, 20);
                
            break;

            // Result screen reached through state 17: the bg2 background, the field image, and the
            // game canvas's overlay on top. Fire moves on to state 99.
            case 9:
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(fieldImage, midlet.width/2, midlet.height, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(midlet.gameCanvas.menuOverlay, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                break;
               
            // Scorecard reached through state 18; fire from here goes to the submit prompt (state
            // 13).
            case 10:
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                g.setColor(255, 255, 255);
                g.fillRect(8, midlet.height/2 - 32, midlet.width - 16, 59);
                g.setColor(0, 0, 0);
                g.fillRect(10, midlet.height/2 - 30, midlet.width - 20, 55);
                g.setColor(255, 255, 255);
                TextRenderer.drawText(g, "Scorecard", midlet.width/2, midlet.height/2 - 25, 20);
                g.drawLine(12, midlet.height/2 - 25 + 9, midlet.width - 14, midlet.height/2 - 25 + 9);
                TextRenderer.drawText(g, "Training Score: " + midlet.gameCanvas.trainingCount, midlet.width/2, midlet.height/2 - 12, 20);
                g.drawLine(12, midlet.height/2 - 12 + 9, midlet.width - 14, midlet.height/2 - 12 + 9);
                TextRenderer.drawText(g, "Matches Won: " + midlet.matchesWon, midlet.width/2, midlet.height/2 + 1, 20);
                g.drawLine(12, midlet.height/2 + 9, midlet.width - 14, midlet.height/2 + 9);
                // Total is matches won plus the training count, for example 2 + 3 = 5.
                TextRenderer.drawText(g, "Total Score: " + (midlet.matchesWon + midlet.gameCanvas.trainingCount), midlet.width/2, midlet.height/2 + 15, 20);
                
                // The panel is anchored at a fixed y of 204 by its bottom edge, not at the screen
                // height.
                g.drawImage(panelImage, midlet.width/2, 204, Graphics.BOTTOM | Graphics.HCENTER);
                
            break;
            
            // Submit prompt: "*" or its alias accepts and opens the score form, and "#" declines,
            // as keyPressed handles state 13.
            case 13:
                
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, midlet.width, midlet.height);
                g.setColor(255, 255, 255);
                
                // Seven lines with seven per page make a single page, so no page markers appear.
                instructions = new String[]{"Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"};
                paintPagedText(g, instructions, 65, 7);
                
                TextRenderer.drawText(g, "No(#)", midlet.width-25, midlet.height - 15, 20);
                TextRenderer.drawText(g, "Yes(*)", 35, midlet.height - 15, 20);
                
                break;
                
            // Transition after a pause: it offers "Continue" in the menu, marks the game as saved,
            // and opens the pause actions with the first one selected.
            case 15:
                
                paintLoading(g);
                
                menuStrings[0] = "Continue";
                
                saveGame = true;
                
                actionPosition = 0;
                SoccerChallenge_N60.state = 100;     
                viewState = 0;
                
                // The menu canvas is made current after state and labels are set, so its next
                // paint shows the new state.
                midlet.display.setCurrent(midlet.menuCanvas);
                
                break;
                
            // Transition after a match: the menu gets "Play Again" and the submit prompt is shown
            // next.
            case 16:
                
                paintLoading(g);
                
                menuStrings[0] = "Play Again";
                SoccerChallenge_N60.state = 13;
                viewState = 0;
                midlet.display.setCurrent(midlet.menuCanvas); 
                
            break;
            
            // Transition that swaps the background to /bg2.png and shows the result screen of
            // state 9. The old image reference is dropped before the new one loads.
            case 17:
                
                paintLoading(g);
                
                menuImage = null;
                
                try 
                {
                    menuImage = Image.createImage("/bg2.png");
                } 
                catch (Exception e) 
                { 
                    e.printStackTrace(); 
                }
                
                menuStrings[0] = "Play Again";
                viewState = 0;
                SoccerChallenge_N60.state = 9;     
                midlet.display.setCurrent(midlet.menuCanvas); 
                    
                break;
                
            // Like state 17, but it ends on the scorecard of state 10.
            case 18:
                
                paintLoading(g);
                
                try 
                {
                    menuImage = Image.createImage("/bg2.png");
                } 
                catch (Exception e) 
                { 
                    e.printStackTrace(); 
                }
                
                menuStrings[0] = "Play Again";
                viewState = 0;
                SoccerChallenge_N60.state = 10;
                midlet.display.setCurrent(midlet.menuCanvas); 
                
            break;
            
            // Mode choice. With no saved game it draws the two mode buttons and returns.
            case 20:
                
                if(!saveGame)
                {
                    g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);  
                    
                    for(int i=0;i<modes.length;i++)
                    {
                        if(i == mode)
                        {
                            g.drawImage(buttonHighlight, midlet.width/2, midlet.height/2 - 8 + i*30 - 20, Graphics.TOP | Graphics.HCENTER);
                            TextRenderer.drawText(g, modes[i], midlet.width/2, (midlet.height/2 - 4) + i*30 - 20, 20, 0, TextRenderer.highlightFont);  
                        }
                        else
                        {
                            g.drawImage(buttonNormal, midlet.width/2, midlet.height/2 - 8 + i*30 - 20, Graphics.TOP | Graphics.HCENTER);
                            TextRenderer.drawText(g, modes[i], midlet.width/2, (midlet.height/2 - 4) + i*30 - 20, 20, 0, TextRenderer.normalFont);  
                        }
                    }
                    
                    return;
                }
                
                // With a saved game, play returns straight to the game canvas. The code then falls
                // through and paints the training description into this canvas.
                viewState = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
                
                // falls through to the training description
                
            case 200:
                                
                // Training description: eleven lines at eleven per page fit one page; fire from
                // here starts training.
                instructions = new String[]{"To be", "a good footballer", "you need skill.", "To be truly great,", "requires a lot", "of training too.", "The training mode", "helps warm your", "thumbs and gets the", "adrenaline flowing", "to help you score."};
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                paintPagedText(g, instructions, 60, 11);
                
                g.drawImage(panelImage, midlet.width/2, midlet.height, Graphics.BOTTOM | Graphics.HCENTER);
                
                break;
                
            case 201:
                                
                // Shootout description: twelve lines at eleven per page give two pages, the second
                // holding just the last line.
                instructions = new String[]{"Penalty Shootout", "pits you against", "some of the toughest", "teams to test your", "ability to score", "under pressure.", "Score with three", "increasing levels", "of difficulty to take", "your team from the", "Quarter finals to", "victory in the finals"};
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                paintPagedText(g, instructions, 60, 11);
                
                g.drawImage(panelImage, midlet.width/2, midlet.height, Graphics.BOTTOM | Graphics.HCENTER);
                
            break;
                
            case 21:
                
                // Eighteen lines at nine per page give two pages of instructions.
                instructions = new String[]{"training-", "use keys left/right to move.", "10 successful hearders", "get you 1 point", "", "Shootout-", "use fire/5 key", "to select direction", "and power to shoot", "to defend your goal,use-", "key 1: jump top left", "key 2: jump up","key 3: jump top right","key 4: jump left","key 5: jump down", "key 6: jump right","key 7: jump bottom left","key 9: jump bottom right"};
                
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, midlet.width, midlet.height);
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                paintPagedText(g, instructions, 80, 9);
                TextRenderer.drawText(g, "Instructions", midlet.width/2, 60, 20, 0, TextRenderer.normalFont);  
                
            break;
            
            // Top score table, drawn only while viewState is 0.
            case 23: 
                
                if(viewState == 0)
                {
                    g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                    
                    // Header row sits at y 80 and the first entry at 100.
                    int posY = 60 + 40;
                    
                    TextRenderer.drawText(g, "Top Score", midlet.width/2, 60, 20, 0, TextRenderer.normalFont);  
                    drawOutlinedString(g, "TOP 5", 30, posY - 20, 104, 136, 84, 166, 255, 11);
                    drawOutlinedString(g, "Name", 75, posY - 20, 104, 136, 84, 166, 255, 11);
                    drawOutlinedString(g, "Score", 145, posY - 20, 104, 136, 84, 166, 255, 11);
                    
                    // Stops one short of the array, so five rows show slots 0 to 4 at y 100, 120,
                    // 140, 160 and 180.
                    for(int i=0;i<topScores.length-1;i++)
                    {
                        g.setColor(166, 255, 11);
                        g.drawLine(10, posY - 3, midlet.width - 10, posY-3);
                        
                        drawOutlinedString(g, "" + (i+1), 30, posY + 2, 104, 136, 84, 166, 255, 11);
                        drawOutlinedString(g, "" + topPlayers[i], 75, posY +  2, 104, 136, 84, 166, 255, 11);
                        drawOutlinedString(g, "" + topScores[i], 145, posY +  2, 104, 136, 84, 166, 255, 11);
                        
                        posY+=20;
                    }
                }
                
                break;
            
            // Notice before the global score form. The left "Continue" label matches the "*"
            // handling that opens that form, and the right "Back" label matches "#", which returns
            // to the main menu.
            case 24:
                
                instructions = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"};
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                paintPagedText(g, instructions, 90, 6);
                
                TextRenderer.drawText(g, "Global Scorecard", midlet.width/2, 60, 20, 0, TextRenderer.normalFont);  
                TextRenderer.drawText(g, "Back", midlet.width-25, midlet.height - 15, 20);
                TextRenderer.drawText(g, "Continue", 35, midlet.height - 15, 20);
                
                break;
                
            // About screen; nine lines at nine per page fit one page.
            case 25:
                
                instructions = new String[]{"Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.examplesoft.example.", "What are you waiting for?", "Get Hooked!"};
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                TextRenderer.drawText(g, "About Examplesoft", midlet.width/2, 60, 20, 0, TextRenderer.normalFont);  
                paintPagedText(g, instructions, 80, 9);
                
                break;
                
            // Exit chosen from the main menu (entry 6 + 20) or the pause actions: the MIDlet is
            // shut down from inside paint.
            case 26:
                
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                
            break;
            
            // Same scorecard as state 10, reached by fire from state 9; select() from here goes on
            // to the submit prompt.
            case 99:
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                g.setColor(255, 255, 255);
                g.fillRect(8, midlet.height/2 - 32, midlet.width - 16, 59);
                g.setColor(0, 0, 0);
                g.fillRect(10, midlet.height/2 - 30, midlet.width - 20, 55);
                g.setColor(255, 255, 255);
                TextRenderer.drawText(g, "Scorecard", midlet.width/2, midlet.height/2 - 25, 20);
                g.drawLine(12, midlet.height/2 - 25 + 9, midlet.width - 14, midlet.height/2 - 25 + 9);
                TextRenderer.drawText(g, "Training Score: " + midlet.gameCanvas.trainingCount, midlet.width/2, midlet.height/2 - 12, 20);
                g.drawLine(12, midlet.height/2 - 12 + 9, midlet.width - 14, midlet.height/2 - 12 + 9);
                TextRenderer.drawText(g, "Matches Won: " + midlet.matchesWon, midlet.width/2, midlet.height/2 + 1, 20);
                g.drawLine(12, midlet.height/2 + 9, midlet.width - 14, midlet.height/2 + 9);
                TextRenderer.drawText(g, "Total Score: " + (midlet.matchesWon + midlet.gameCanvas.trainingCount), midlet.width/2, midlet.height/2 + 15, 20);
                
                g.drawImage(panelImage, midlet.width/2, 204, Graphics.BOTTOM | Graphics.HCENTER);
                
            break;
                
            // Pause actions: four buttons at y height/4 + 14 + i*31, with each label 4 pixels
            // lower.
            case 100:
                
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, midlet.width, midlet.height);
                
                g.drawImage(menuImage, midlet.width/2, 0, Graphics.TOP | Graphics.HCENTER);
                
                for(int i=0;i<actions.length;i++)
                {
                    if(i == actionPosition)
                        g.drawImage(buttonHighlight, midlet.width/2, midlet.height/4 - 6 + i*31 + 15+5, Graphics.TOP | Graphics.HCENTER);
                    else
                        g.drawImage(buttonNormal, midlet.width/2, midlet.height/4 - 6 + i*31 + 15+5, Graphics.TOP | Graphics.HCENTER);
                    
                    TextRenderer.drawText(g, actions[i], midlet.width/2, midlet.height/4 - 2 + i*31 + 15+5, 20, 0, TextRenderer.normalFont);
                }
                
            break;
            
            // Shown while control passes to the game canvas after Continue.
            case 999:
                
                paintLoading(g);
                
            break;
        }    
    }
    
    /**
     * Must be driven periodically; without it nothing repaints, and the loading bar and transition
     * states never advance.
     */
    public final void update()
    {
        // Cycles 0, 1, …, 100, 0, which is 101 values.
        updateCount = updateCount < 100 ? updateCount + 1 : 0;
        
        repaint();
    }
    
    /**
     * Each case returns, and two of them fall through on purpose into the shared up/down handling.
     */
    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
            case Canvas.KEY_NUM5:
            case -5:
                
                if(!busy)
                {
                    // Fire on the score screens gets its own handling: 10 goes to 13 and 9 goes to
                    // 99, while 7, 11 and 13 ignore fire.
                    if(SoccerChallenge_N60.state == 10 || SoccerChallenge_N60.state == 7 || SoccerChallenge_N60.state == 13 || SoccerChallenge_N60.state == 11 || SoccerChallenge_N60.state == 9)
                    {
                        if(SoccerChallenge_N60.state == 10)
                        {
                            SoccerChallenge_N60.state = 13;
                            midlet.display.setCurrent(midlet.menuCanvas);
                        }
                        
                        else if(SoccerChallenge_N60.state == 9)
                        {
                            SoccerChallenge_N60.state = 99;
                            midlet.display.setCurrent(midlet.menuCanvas);
                        }
                    }
                    
                    else
                        select();
                }
                
            return;
                
            // Turns back a page on the paged text states. Those states are not 2, 20 or 100, so
            // the shared handling below then changes nothing.
            case -1:
                
                if(SoccerChallenge_N60.state == 25 || SoccerChallenge_N60.state == 201 || SoccerChallenge_N60.state == 200 || SoccerChallenge_N60.state == 21)
                {
                    currentPage--;
                }
                
                // falls through to the menu navigation
                
            case Canvas.KEY_NUM2: 
                
                if(!busy)
                {
                    if(SoccerChallenge_N60.state == 20)
                    {
                        // Wraps backwards: from mode 0 it goes to 0 + trainingItems = 1.
                        mode = mode > 0 ? mode - 1 : mode + trainingItems;
                    }
                    
                    if(SoccerChallenge_N60.state == 2)
                    {
                        // From entry 0 it wraps to 0 + 6, the last of the seven entries.
                        menuPosition = menuPosition > 0 ? menuPosition - 1 : menuPosition + (menuStrings.length-1);
                    }
                    
                    if(SoccerChallenge_N60.state == 100)
                    {
                        actionPosition = actionPosition > 0 ? actionPosition - 1 : actionPosition + (actions.length-1);
                    }
                }
                     
            return;
            
            // Turns forward a page on the paged text states; paintPagedText clamps an overshoot
            // back to the last page.
            case -2:
               
                if(SoccerChallenge_N60.state == 21 || SoccerChallenge_N60.state == 25 || SoccerChallenge_N60.state == 200 || SoccerChallenge_N60.state == 201)
                {
                    currentPage++;
                }
                
                // falls through to the menu navigation
                
            case Canvas.KEY_NUM8:
                
                if(!busy)
                {
                    // Wraps forwards: mode 1 is not below trainingItems, so it returns to 0.
                    if(SoccerChallenge_N60.state == 20)
                        mode = mode < trainingItems ? mode + 1 : 0;

                    if(SoccerChallenge_N60.state == 2)
                        menuPosition = menuPosition < (menuStrings.length-1) ? menuPosition + 1 : 0;

                    if(SoccerChallenge_N60.state == 100)
                        actionPosition = actionPosition < (actions.length-1) ? actionPosition + 1 : 0;
                }
                        
            return;
                
            // In state 24 the state becomes 12 before the check below, so select() still runs. It
            // finds no branch for 12 and only resets currentPage.
            case Canvas.KEY_STAR:
            case -6:
                
                // Opens the global score form with its ticks counter primed to 1.
                if(SoccerChallenge_N60.state == 24)
                {
                    SoccerChallenge_N60.state = 12;
                    midlet.globalScoreForm.ticks = 1;
                    midlet.display.setCurrent(midlet.globalScoreForm);
                }
                
                else if(SoccerChallenge_N60.state == 11)
                {
                    downloadTopTenScores = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                }
                
                else if(SoccerChallenge_N60.state == 13)
                {
                    downloadTopTenScores = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                }
                
                // States 10, 7, 13 and 11 skip select(), so a press there does nothing beyond the
                // branches above.
                if(!(SoccerChallenge_N60.state == 10 || SoccerChallenge_N60.state == 7 || SoccerChallenge_N60.state == 13 || SoccerChallenge_N60.state == 11))
                    select();
                
            return;
                
            // The decline key leaves the global score notice for the main menu, or handles "No" on
            // the submit prompt.
            case Canvas.KEY_POUND:
            case -7:
                
                if(SoccerChallenge_N60.state == 24)
                {
                    SoccerChallenge_N60.state = 2;
                }
                
                else if(SoccerChallenge_N60.state == 13)
                {
                    downloadTopTenScores = false;
                    // Stores the player's score in the sixth table slot before deciding whether to
                    // submit it.
                    topScores[5] = midlet.gameCanvas.totalScore;
                    
                    // a score below every top score is not submitted
                    if(midlet.gameCanvas.totalScore < topScores[0] && midlet.gameCanvas.totalScore < topScores[1] && midlet.gameCanvas.totalScore < topScores[2] && midlet.gameCanvas.totalScore < topScores[3] && midlet.gameCanvas.totalScore < topScores[4])
                    {
                        SoccerChallenge_N60.state = 2;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                    
                    else
                        midlet.display.setCurrent(midlet.scoreForm);
                }
                        
            return;
        }
    }
    
    /**
     * Performs the action of the current selection. It ends by zeroing currentPage so the next
     * paged screen starts at page 1 after clamping.
     */
    private void select()
    {
        // Intro, top score, about and instructions screens (210 included) return to the main menu.
        if(SoccerChallenge_N60.state == 1 || SoccerChallenge_N60.state == 23 || SoccerChallenge_N60.state == 25 || SoccerChallenge_N60.state == 210 || SoccerChallenge_N60.state == 21)
        {
            SoccerChallenge_N60.state = 2;
        }
        
        else if(SoccerChallenge_N60.state == 2 && menuPosition == 2)
        {
            // Entry 2 toggles sound in place and keeps the state at 2. The label and soundMode
            // change together: "Sound On" becomes "Sound Off" with soundMode 1, and the reverse
            // gives 0.
            if(menuStrings[2].equals("Sound On"))
            {
                menuStrings[2] = "Sound Off";
                midlet.soundMode = 1;
            }
            
            else if(menuStrings[2].equals("Sound Off"))
            {
                menuStrings[2] = "Sound On";
                midlet.soundMode = 0;
            }
        }
        
        else if(SoccerChallenge_N60.state == 2)
        {
            // Entry index plus 20 gives the target: 0 → 20 mode choice, 1 → 21 instructions, 3 →
            // 23 top score, 4 → 24 global notice, 5 → 25 about, 6 → 26 exit.
            SoccerChallenge_N60.state = menuPosition + 20;

            // The label on entry 0 decides what it does: "Play Again" resets round and match,
            // "Start Game" zeroes the total, and "Continue" overrides the state set above and
            // resumes the paused game.
            if(menuStrings[0].equals("Play Again") && menuPosition == 0)
            {
                saveGame = false;
                midlet.gameCanvas.resetRound();
                midlet.gameCanvas.startNewMatch();
            }

            if(menuStrings[0].equals("Start Game") && menuPosition == 0)
            {
                midlet.gameCanvas.totalScore = 0;
            }
            
            if(menuStrings[0].equals("Continue") && menuPosition == 0)
            {
                SoccerChallenge_N60.state = 999;
                midlet.gameCanvas.ensureStarted();
                viewState = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
            }
        }
        
        else if(SoccerChallenge_N60.state == 100)
        {
            // Index 0 resumes play, 1 starts over at the mode choice, 2 goes to the main menu and
            // 3 exits through state 26.
            switch(actionPosition)
            {
                case 0:
                    
                    SoccerChallenge_N60.state = 999;
                    viewState = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                    
                break;
                
                case 1:
                    
                    saveGame = false;
                    midlet.gameCanvas.resetRound();
                    midlet.gameCanvas.startNewMatch();
                    SoccerChallenge_N60.state = 20;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    
                    break;
                    
                case 2:
                    
                    SoccerChallenge_N60.state = 2;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    
                break;
                
                case 3:
                    SoccerChallenge_N60.state = 26;
                break;
            }
        }
        
        else if(SoccerChallenge_N60.state == 20)
        {
            // Picks the description screen; a second fire on that screen starts play.
            switch(mode)
            {
                case 0:
                    
                    SoccerChallenge_N60.state = 200;
                    
                break;
                    
                case 1:
                    SoccerChallenge_N60.state = 201;
                break;
            }
        }
        
        else if(SoccerChallenge_N60.state == 200)
        {
            // Training starts from a reset session with round 0 and game-canvas mode 0.
            midlet.gameCanvas.training.reset();
            midlet.gameCanvas.training.finished = false;
            midlet.gameCanvas.round = 0; 
            viewState = 2;
            midlet.gameCanvas.mode = 0;
            midlet.display.setCurrent(midlet.gameCanvas); 
        }
        
        else if(SoccerChallenge_N60.state == 201)
        {
            // The shootout starts at round 1 with game-canvas mode 2.
            midlet.gameCanvas.round = 1; 
            viewState = 2;
            midlet.gameCanvas.mode = 2;
            midlet.display.setCurrent(midlet.gameCanvas); 
        }
        
        else if(SoccerChallenge_N60.state == 99)
        {
            // From the second scorecard, fire goes on to the submit prompt.
            SoccerChallenge_N60.state = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
        
        currentPage = 0;
    }
    
    /**
     * Draws a 15-pixel white strip at the bottom of the screen with the loading text; the rest of
     * the frame is left as painted.
     */
    private void paintLoading(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, midlet.height - 15, midlet.width, 15);
          
        g.setColor(0, 0, 0);
        g.drawString("LOADING...", midlet.width/2, midlet.height - 15, Graphics.TOP | Graphics.HCENTER);
    }
        
    /**
     * Draws one page of text starting at posY with a 13-pixel line height, plus page markers. It
     * needs at least one line and nLines above zero.
     */
    private void paintPagedText(Graphics g, String[] text, int posY, int nLines)
    {
        // Ceiling of lines over nLines: 18 lines at 9 per page give 2 pages, and 12 lines at 11
        // per page give 2.
        pageCount = text.length % nLines == 0 ? text.length/nLines : (text.length/nLines) + 1;
        
        // Clamps currentPage into 1..pageCount here because key handlers change it without bounds.
        if(currentPage < 1)
            currentPage = 1;
              
        if(currentPage > pageCount)
            currentPage = pageCount;
        
        // Page p covers indexes (p-1)*nLines to p*nLines-1. For 12 lines at 11 per page, page 2
        // starts at index 11.
        for(int i = (currentPage * nLines) - nLines; i < (currentPage * nLines);i++)
        {
            // The line offset within the page sets y. Index 11 on page 2 is offset 0, so it is
            // drawn at posY.
            TextRenderer.drawText(g, text[i], midlet.width/2, posY + (i-(currentPage* nLines) + nLines)*13, 20);

            // stop after the last line
            if(i == text.length-1)
                i = 100;
        }
        
        // Page 1 of several shows only "}", the last page only "{", middle pages both, and a
        // single page none.
        if(currentPage == 1 && pageCount != 1)
            TextRenderer.drawText(g, "}", midlet.width - 18, midlet.height - 20, 20);
        
        else if(currentPage == pageCount && pageCount != 1)
            TextRenderer.drawText(g, "{", midlet.width - 18, midlet.height - 25, 20);
        
        else if(pageCount > 1)
        {
            TextRenderer.drawText(g, "{", midlet.width - 18, midlet.height - 25, 20);
            TextRenderer.drawText(g, "}", midlet.width - 18, midlet.height - 20, 20);
        }
     }
    
    /**
     * Draws s four times in the first colour, shifted one pixel left, right, down and up, then
     * once in the second colour on top to give an outline. The graphics colour is left set to the
     * second colour.
     */
    private static void drawOutlinedString(Graphics g, String s, int x, int y, int r1, int g1, int b1, int r2, int g2, int b2)
    {   
        g.setColor(r1, g1, b1);
        
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.HCENTER);
       
        g.setColor(r2, g2, b2);
        g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Reads a six-entry table in the form
     * name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by
     * $message. Each field is found by the first occurrence of its delimiter, so names must not
     * contain these characters.
     */
    final void parseTopScores(String conn)
    {
        try
        {
            // Worked example: "AA@5/BB*4~CC^3(DD)2!EE#1%FF&7$Hi" gives names AA to FF, scores 5
            // down to 1 for slots 0 to 4, 7 for slot 5, and a score message of "Hi".
            topPlayers[0] = conn.substring(0, conn.indexOf('@'));
            topScores[0] = Integer.parseInt(conn.substring(conn.indexOf('@') + 1, conn.indexOf('/')));
            topPlayers[1] = conn.substring(conn.indexOf('/') + 1, conn.indexOf('*'));
            topScores[1] = Integer.parseInt(conn.substring(conn.indexOf('*') + 1, conn.indexOf('~')));
            topPlayers[2] = conn.substring(conn.indexOf('~') + 1, conn.indexOf('^'));
            topScores[2] = Integer.parseInt(conn.substring(conn.indexOf('^') + 1, conn.indexOf('(')));
            topPlayers[3] = conn.substring(conn.indexOf('(') + 1, conn.indexOf(')'));
            topScores[3] = Integer.parseInt(conn.substring(conn.indexOf(')') + 1, conn.indexOf('!')));
            topPlayers[4] = conn.substring(conn.indexOf('!') + 1, conn.indexOf('#'));
            topScores[4] = Integer.parseInt(conn.substring(conn.indexOf('#') + 1, conn.indexOf('%')));
            topPlayers[5] = conn.substring(conn.indexOf('%') + 1, conn.indexOf('&'));
               
            // Without a '$' the last score runs to the end of the string and scoreMessage is left
            // unchanged.
            if(conn.indexOf("$") != -1)
            {    
                topScores[5] = Integer.parseInt(conn.substring(conn.indexOf('&') + 1, conn.indexOf('$')));
                
                midlet.scoreMessage = conn.substring(conn.indexOf('$') + 1, conn.length());
            }
            
            else
                topScores[5] = Integer.parseInt(conn.substring(conn.indexOf('&') + 1, conn.length()));
        }
        
        catch(Exception e)
        { 
            // A missing delimiter or a bad number stops parsing at that field. Slots filled before
            // it keep their new values and the rest keep their old ones.
            e.printStackTrace(); 
        }
    }

}
