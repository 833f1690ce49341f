/*
 * Runs a six-item main menu. A thread steps animFrame every 500 ms, repaints, and replays the
 * start tune while sound is on. Keys move selectedItem, and selectAction dispatches on it. Most
 * branches stop the music, call release to end the thread, set GameMain.screenState and call
 * GameMain.showScreen. The running flag is static, so it is shared by every menu instance.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuCanvas extends FullCanvas implements Runnable {
    /**
     * animFrame (0 to 5) picks which icon is drawn highlighted. selectedItem (0 to 5) picks the
     * action and its label, and item 4 is the sound toggle.
     */
    private int animFrame = 0, selectedItem = 0;
    private Thread thread;
    /**
     * Only the new-game branch sets this. Once it is true, keyPressed ignores every key.
     */
    private boolean actionPending = false;
    private static Displayable instance;
    /**
     * Because this is static, release on any instance stops every menu loop until a constructor
     * sets it true again.
     */
    static boolean running;

    public static final synchronized Displayable createInstance() {
        instance = new MainMenuCanvas();
        return instance;
    }

    public MainMenuCanvas() {
        System.out.println("soundLoop  " + GameMain.soundOn);
        running = true;
        if (GameMain.soundOn) {
            PinPan.soundPlayer.enableSound();
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Turns the menu music off; each menu action calls it before leaving the menu.
     */
    public final void stopSound() {
        try {
            PinPan.soundPlayer.disableSound();
        } catch (Exception e) {
            System.out.println("Sound Error");
            e.printStackTrace();
        }
    }

    /**
     * Item 0 starts a new game, 1 opens help, 2 goes to screen 7, 3 resumes, 4 toggles sound and 5
     * exits.
     */
    public final void selectAction() {
        switch (selectedItem) {
            case 0:
                GameMain.gamesStarted++;
                actionPending = true;
                stopSound();
                release();
                GameMain.screenState = 2;
                GameMain.gameStarted = false;
                // Stops any game that is still running before the new one is shown.
                if (GameCanvas.gameInstance != null) {
                    System.out.println("getInstance");
                    GameCanvas.gameInstance.stopGame();
                }
                GameMain.showScreen(null);
                return;
            case 1:
                stopSound();
                release();
                GameMain.helpSource = 1;
                GameMain.screenState = 4;
                GameMain.showScreen(null);
                return;
            case 2:
                stopSound();
                release();
                GameMain.screenState = 7;
                GameMain.showScreen(null);
                return;
            case 3:
                // No game has been started yet, so there is nothing to resume; the key does
                // nothing and the menu stays.
                if (GameMain.gamesStarted == 0) {
                    return;
                }
                stopSound();
                release();
                GameMain.screenState = 2;
                // A game that has ended restarts fresh instead of resuming, and the flag is
                // cleared for next time.
                if (GameMain.gameOver) {
                    GameMain.gameStarted = false;
                    GameMain.gameOver = false;
                } else {
                    GameMain.gameStarted = true;
                }
                // A savedActive value of 1 restores GameCanvas.active for the resumed game.
                if (GameCanvas.savedActive == 1) {
                    GameCanvas.active = true;
                }
                GameMain.showScreen(null);
                return;
            // Stays on the menu. The repaint swaps the label between menuImages[4] and the
            // sound-off image.
            case 4:
                if (GameMain.soundOn) {
                    stopSound();
                    GameMain.soundOn = false;
                    repaint();
                    return;
                }
                PinPan.soundPlayer.enableSound();
                GameMain.soundOn = true;
                repaint();
                return;
            case 5:
                stopSound();
                // The MIDlet is told to exit first, then the thread and the shared images are
                // released.
                GameMain.midlet.notifyDestroyed();
                release();
                GameMain.releaseImages();
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(66, 1, 23);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(GameMain.titleImage, 6, 23, Graphics.TOP | Graphics.LEFT);
        // Draws all six icons in their alternate form 16 pixels apart, then redraws one in its
        // normal form; for example, animFrame 2 lands at x 50.
        for (int i = 0; i < 6; i++) {
            g.drawImage(GameMain.guiImagesAlt[i], 18 + i * 16, 78, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(GameMain.guiImages[animFrame], 18 + animFrame * 16, 78, Graphics.TOP | Graphics.LEFT);
        if (selectedItem != 4) {
            g.drawImage(GameMain.menuImages[selectedItem], 48, 106, Graphics.TOP | Graphics.LEFT);
        } else if (GameMain.soundOn) {
            g.drawImage(GameMain.menuImages[selectedItem], 48, 106, Graphics.TOP | Graphics.LEFT);
        } else {
            try {
                // The image is loaded again on every paint; if loading fails, the label area is
                // left empty.
                g.drawImage(Image.createImage("/sdoff.png"), 48, 106, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
        }
    }

    public final void run() {
        // release() drops this menu's thread, so a menu re-entered at once does not revive it.
        while (running && thread != null) {
            // The modulo keeps the frame in the range 0 to 5: frame 5 becomes 0.
            animFrame = (animFrame + 1) % 6;
            if (GameMain.soundOn) {
                // Each 500 ms tick asks for the tune again while sound is on.
                PinPan.soundPlayer.playSound("/start.ott", 0);
            }
            try {
                Thread.sleep(500);
                repaint();
            } catch (Exception e) {
                System.out.println("Thread Wrong");
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (!actionPending) {
            System.gc();
            switch (keyCode) {
                // These are soft-key codes: -7 exits the same way item 5 does, and -6 runs the
                // selected item.
                case -7:
                    GameMain.midlet.notifyDestroyed();
                    release();
                    GameMain.releaseImages();
                    System.out.println("RIGHT_KEY");
                    break;
                case -6:
                    selectAction();
                    System.out.println("LEFT_KEY");
                    break;
            }
            // The game-action switch still runs after a soft key; UP/LEFT move up, RIGHT/DOWN
            // move down, FIRE selects, and the six items wrap around.
            switch (getGameAction(keyCode)) {
                case UP:
                case LEFT:
                    // The selection wraps around: moving up from 0 selects 5.
                    selectedItem = selectedItem == 0 ? 5 : selectedItem - 1;
                    break;
                case RIGHT:
                case DOWN:
                    selectedItem = selectedItem == 5 ? 0 : selectedItem + 1;
                    break;
                case FIRE:
                    selectAction();
                    break;
            }
            // After a new game starts, the menu is leaving, so it skips the repaint.
            if (!actionPending) {
                repaint();
            }
        }
    }

    /**
     * Also drops the static instance that createInstance set.
     */
    public final void release() {
        running = false;
        thread = null;
        instance = null;
        System.out.println("LoadCanvas RES RELEASE OK");
    }
}
