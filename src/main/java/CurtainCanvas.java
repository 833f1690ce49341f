/*
 * Draws a closing curtain of two black bars that grow from the top and bottom edges over a white
 * background. A background thread advances curtainOffset every 55 ms and repaints. When the bars
 * meet, the thread stops and hands control to GameMain with screenState 1.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CurtainCanvas extends FullCanvas implements Runnable {
    /**
     * The constructor captures width and height once; the bars use these values, while the white
     * fill reads the current size.
     */
    private int width;
    private int height;
    /**
     * Pixels each bar covers. The run thread writes it and paint reads it.
     */
    private int curtainOffset = 0;
    private Thread thread;
    private boolean running;
    private static Displayable instance;

    public static final synchronized Displayable createCanvas() {
        instance = new CurtainCanvas();
        return instance;
    }

    public CurtainCanvas() {
        width = getWidth();
        height = getHeight();
        running = true;
        thread = new Thread(this);
        try {
            thread.start();
        } catch (Throwable e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        // With an offset of 10 on a 128-pixel screen, the bottom bar starts at y 118.
        g.fillRect(0, 0, width, curtainOffset);
        g.fillRect(0, height - curtainOffset, width, height);
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(55);
            } catch (Throwable e) {
                System.out.println("Error: " + e.getMessage());
            }
            curtainOffset++;
            // Stops once the offset exceeds half the height, where the bars meet; on a
            // 128-pixel-tall screen that is 65 ticks of about 55 ms, roughly 3.6 s.
            if (curtainOffset <= height / 2) {
                repaint();
            } else {
                // Clearing running ends the loop after this pass, so the screen switch happens
                // only once.
                running = false;
                thread = null;
                GameMain.screenState = 1;
                GameMain.showScreen(null);
            }
        }
    }
}
