import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * A new game started in headless MicroEmulator, driven as the player and the timer drive it: keys
 * go through the emulator to the screen shown, and each tick runs the game's own GameTimerTask
 * once, whose repaints paint that screen on the emulator's event thread.
 */
final class Game {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = -6, POUND = -7;

    final SoccerChallenge_N60 midlet;
    final DisplayAccess access;
    final GameTimerTask task;

    Game() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "176", "208", "SoccerChallenge_N60"});
        midlet = (SoccerChallenge_N60) MIDletBridge.getCurrentMIDlet();
        midlet.timer.cancel();
        access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        task = new GameTimerTask(midlet);
        sync();
    }

    /** Waits until the event thread has handled all that is queued: keys, screen changes, paints. */
    void sync() {
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            // An ended MIDlet's event thread runs nothing more.
            for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
                if (done.await(100, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        assertTrue("event thread stuck", MIDletBridge.getCurrentMIDlet() != midlet);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            task.run();
            sync();
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Ticks until the condition holds, at most max ticks. */
    void tickUntil(String what, int max, Condition condition) {
        for (int i = 0; i < max && !condition.holds(); i++) {
            tick(1);
        }
        assertTrue(what, condition.holds());
    }

    void press(int... keys) {
        for (int key : keys) {
            access.keyPressed(key);
            access.keyReleased(key);
            sync();
            tick(1);
        }
    }

    Displayable current() {
        sync();
        return midlet.display.getCurrent();
    }

    static int state() {
        return SoccerChallenge_N60.state;
    }

    /** From the loading bar through the intro to the main menu. */
    Game toMenu() {
        tickUntil("intro", 40, () -> state() == 1);
        press(FIRE);
        return this;
    }

    /** Main menu entry, counted down from the first. */
    Game menuEntry(int entry) {
        midlet.menuCanvas.menuPosition = 0;
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
        return this;
    }

    /** Start Game, Shootout, through the description: the quarter-final banner. */
    Game toShootout() {
        menuEntry(0);
        press(DOWN, FIRE, FIRE);
        return this;
    }

    /** Own kicks always reach the aimed goal and are never saved; opponent kicks go to direction 5. */
    Game fixedLuck() {
        midlet.gameCanvas.random = new java.util.Random() {
            public int nextInt() {
                return 5;
            }
        };
        return this;
    }

    /**
     * One pair of kicks from the banner or the next own kick: the own kick aimed at aim with the
     * least charge, then the opponent's kick, dived for with 6 when save is set. It returns once
     * the next kick waits, or the match is decided.
     */
    void playPair(int aim, boolean save) {
        final PitchCanvas pitch = midlet.gameCanvas;
        final int before = state();
        if (pitch.mode == 2) {
            press(FIRE);
            tickUntil("banner gone", 30, () -> pitch.mode == 0);
        }
        tickUntil("aim", 20, () -> pitch.aimPosition == aim);
        press(FIRE, FIRE);
        tickUntil("own result", 60, () -> pitch.outcomeShown);
        press(FIRE);
        tickUntil("opponent", 60, () -> pitch.stage == 1 && pitch.shotPhase == 3);
        if (save) {
            press('6');
        }
        tickUntil("opponent result", 100, () -> pitch.outcomeShown || pitch.mode != 0 || state() != before);
        if (pitch.outcomeShown) {
            press(FIRE);
            tickUntil("next kick", 40, () -> pitch.stage == 0);
        }
    }

    /** Text drawn by one paint of the canvas, each string followed by a newline. */
    static String text(Object canvas) {
        final StringBuffer drawn = new StringBuffer();
        final Graphics real = Image.createImage(176, 208).getGraphics();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('\n');
            }
            public void setFont(Font font) {
                real.setFont(font);
            }
            public Font getFont() {
                return real.getFont();
            }
            public void setColor(int rgb) {
            }
            public void setColor(int r, int g, int b) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
            public void drawRect(int x, int y, int w, int h) {
            }
            public void drawLine(int x1, int y1, int x2, int y2) {
            }
            public void drawImage(Image img, int x, int y, int anchor) {
            }
        };
        try {
            Method paint = canvas.getClass().getMethod("paint", Graphics.class);
            paint.invoke(canvas, g);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return drawn.toString();
    }

    /** A Player that only records the calls made to it. */
    static Player recorder(final List<String> calls) {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                calls.add(method.getName());
                return null;
            }
        });
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, int value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
