/*
 * Shows a score table. The constructor loads records from ScoreStore, and paint lists column 1 of
 * the first five rows as ranks 1 to 5, with a back label. The right soft key (-7) returns through
 * GameMain.handleCommand.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreBoardCanvas extends FullCanvas {
    private ScoreStore store;
    /**
     * loadRecords replaces this array, and paint needs at least five rows with two columns each.
     */
    private int[][] scores = new int[8][13];

    public ScoreBoardCanvas() {
        store = new ScoreStore();
        scores = store.loadRecords();
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("积分榜", 35, 3, Graphics.TOP | Graphics.LEFT);
        g.setColor(155, 255, 155);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        for (int i = 0; i < 5; i++) {
            // Rows are drawn 15 pixels apart starting at y 30, so rank 5 sits at y 90.
            g.drawString(Integer.toString(i + 1), 27, 30 + i * 15, Graphics.TOP | Graphics.LEFT);
            g.drawString(Integer.toString(scores[i][1]), 75, 30 + i * 15, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 155, 0);
        g.drawString("返回", 93, 112, Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int code) {
        if (code == -7) {
            // Passes the same label that is drawn at the bottom right.
            GameMain.handleCommand("返回");
        }
    }
}
