/*
 * Plays a four-image game-over animation, one image per second, on its own thread, then releases
 * the images and asks GameMain for screen state 1 with gameOver set. Key code -6 cuts this short:
 * it releases the images and sends GameMain a command instead.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameOverCanvas
        extends FullCanvas
        implements Runnable {
    private int frameIndex;
    private boolean running;
    private Image[] frames;
    private Thread thread;
    private static Displayable instance;

    /**
     * Always builds a new screen, which starts its own animation thread.
     */
    public static final synchronized Displayable createScreen() {
        instance = new GameOverCanvas();
        return instance;
    }

    public GameOverCanvas() {
        this.frameIndex = 0;
        this.running = true;
        this.frames = new Image[4];
        try {
            this.frames[0] = Image.createImage("/gameover1.png");
            this.frames[1] = Image.createImage("/gameover2.png");
            this.frames[2] = Image.createImage("/gameover3.png");
            this.frames[3] = Image.createImage("/gameover4.png");
        } catch (Exception ee) {
        }
        this.thread = new Thread(this);
        this.thread.start();
    }


    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        g.drawImage(this.frames[this.frameIndex], 29, 58, Graphics.TOP | Graphics.LEFT);
    }


    public final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            releaseResources();
            GameMain.handleCommand("重来");
        }
    }


    /**
     * Image 0 shows at once and images 1 to 3 after one, two and three seconds; the fourth second
     * ends the screen. The running check after each sleep stops the thread if releaseResources was
     * called meanwhile, so it neither repaints nor switches screens again.
     */
    public final void run() {
        while (running) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            if (!this.running) {
                break;
            }
            if (this.frameIndex < 3) {
                this.frameIndex++;
                this.repaint();
                continue;
            }

            releaseResources();
            System.gc();
            GameMain.gameOver = true;
            GameMain.screenState = 1;
            GameMain.showScreen(null);
        }
    }


    /**
     * Clearing running stops run at its next check.
     */
    public final void releaseResources() {
        this.running = false;
        this.thread = null;

        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = null;
        }
        System.out.println("GAMEOVER RESOURCE RELEASE OK");
    }
}
