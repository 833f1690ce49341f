/*
 * Drives a 5×5 tile puzzle on a full-screen canvas, with a background thread that calls tick about
 * every 100 ms. tick advances the animation chosen by the static state number and repaints;
 * paintScene then draws the fixed frame, the BoardGame grid and the layer for that same state. A
 * key press shifts a row or column of the grid right away and starts a slide (states 1, 2, 5, 6).
 * When the slide ends, found matches run through states 7, 8 and 12 and chain back to 7 while new
 * matches appear; otherwise play returns to the idle state 9. In state 9 the static progress
 * counter climbs, and at 81 the game ends and the loop stops.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
        extends FullCanvas
        implements Runnable {
    /**
     * Pixel counter for whichever animation is running: slides raise it by 5 up to 20, the two
     * bomb steps by 10 up to 20, the rise by 10 and the fall by 12 up to their distances; each
     * update method sets it back to 0 when it changes state.
     */
    private int scrollOffset;
    /**
     * Idle-state timer: raised by 5 per tick, and once it has reached 20 the next tick resets it
     * and picks a new random cell, so the highlight moves every five ticks.
     */
    private int moveOffset;
    private ScoreStore scores;
    private boolean ready;
    /**
     * Vertical pixel offset added to the fuse image in paintFuse; decreased by 8 per tick in state
     * 7 (moving the image up) and climbed back in state 12.
     */
    private int bobOffset;
    /**
     * Step counter for state 8: 0 moves the fuse up, 1 moves it back, 2 leaves it; updateFall
     * resets it to 0.
     */
    private int phase;
    /**
     * When true, the blinking hint image is drawn in states 7, 8, 11 and 12; set when a fall leads
     * straight into new matches and cleared when play returns to idle.
     */
    private boolean showHint;
    private int originX;
    private int originY;
    private int boardX;
    private int boardY;
    private int cellSize;
    /**
     * Cursor column and row, each kept in 0..4 by wrap-around and copied into the board after
     * every key handled while active.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Blink faces (0 or 1) for the horizontal and vertical marker images; toggleFace flips only
     * the one that belongs to the current focus.
     */
    private int faceA;
    private int faceB;
    /**
     * Which axis the arrows act on: with 1, up/down shift the cursor column and left/right move
     * the cursor; with 2, left/right shift the cursor row and up/down move the cursor.
     */
    private int focus;
    /**
     * Static time counter from 0 to 81; the red bar is drawn 81 - progress pixels wide, so it
     * empties as progress climbs, and reaching 81 ends the game.
     */
    static int progress;
    private int fuseFrame;
    private int blinkFrame;
    private int frameCount;
    private boolean looping;
    private Thread loopThread;
    /**
     * Static animation state read by both tick and paintScene: 9 is idle, 1, 2, 5 and 6 are the
     * four slides, and 7, 8, 11 and 12 are the steps after a match.
     */
    static int state;
    private int selRow;
    private int selCol;
    /**
     * Static run flag: while false, run skips tick, so the time counter and animations freeze and
     * paintBoard shows the pause label.
     */
    static boolean active;
    /**
     * Records in openMenu whether play was running (1) or already paused (0) when the menu took
     * over.
     */
    static int savedActive;
    private long frameStart;
    private long frameEnd;
    /**
     * True only when no slide or match chain is running; the key handler needs it to start a shift
     * and clears it, so further shift presses do nothing until the chain ends in state 9.
     */
    private boolean idle;
    static boolean settled;
    /**
     * The three tones built by loadSounds: index 1 plays on slides, 0 on the explosion and 2 on
     * the fall.
     */
    Sound[] sounds = new Sound[3];
    private boolean visible;
    private boolean pauseToggle;
    /**
     * One-shot flags for sounds 1, 0 and 2: paintScene plays a sound the first time its state is
     * drawn and clears the flag, and the update method that ends that animation sets it again, so
     * each animation plays its sound once.
     */
    private boolean sound1Pending;
    private boolean sound0Pending;
    private boolean sound2Pending;
    String soundData0 = "00000010010010100011101001010001100010011011110110110101100010000000010000000000000100010010100011010101000100111000000101011000000110001000001011001000110000000000000000000000";
    String soundData1 = "00000010010010100011101001010001100100011000010110110001101100000000010001000000000010110010000101100101101001010110000001000110000000000000000000000000";
    String soundData2 = "0000001001001010001110100101000110110101101111011101100110010100000001000010000000000111001010010111000010101100000000000000000000000000";
    private BoardGame board;
    private static Displayable instance;
    static GameCanvas gameInstance;
    /**
     * Returns the current canvas while a game is marked started; otherwise builds a new one, which
     * resets the static game state and starts another loop thread.
     */
    public static final synchronized Displayable getInstance() {
        if (instance != null && GameMain.gameStarted) {
            System.out.println("CONTINUEGAME");
        }
        if (instance == null || !GameMain.gameStarted) {
            instance = new GameCanvas();
        }    return instance;
    }

    public GameCanvas() {
        this.sound2Pending = true;
        this.sound0Pending = true;
        this.sound1Pending = true;
        this.board = new BoardGame();
        gameInstance = this;
        this.pauseToggle = true;
        this.visible = true;
        this.scores = new ScoreStore();
        this.originX = 0;
        this.originY = 0;
        this.boardX = 7;
        this.boardY = 17;
        this.cellSize = 20;
        this.bobOffset = 0;
        this.frameCount = 0;
        this.settled = false;
        this.ready = false;
        this.phase = 0;
        this.showHint = false;
        this.active = true;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.faceA = 0;
        this.faceB = 0;
        this.focus = 1;
        this.progress = 0;
        this.fuseFrame = 0;
        this.blinkFrame = 0;
        this.idle = true;
        this.looping = true;
        // Starts idle; selRow and selCol stay 0 until updateSelect picks a cell.
        this.state = 9;
        // Sounds are built before the thread starts, and loadSounds sets ready, which paint checks
        // before drawing anything.
        loadSounds();
        this.board.randomizeGrid();
        this.board.clearScratch();



        // The thread is started last, so tick never runs before the board and sounds exist.
        this.loopThread = new Thread(this);
        this.loopThread.start();
    }

    // every 8 characters of the bit string form one byte of tone data
    private Sound loadSound(Sound s, String bitString) {
        try {
            // Any tail shorter than 8 characters is dropped; each chunk is read as base 2 and cast
            // to byte, so "10000001" gives 129 and is stored as -127.
            byte[] data = new byte[bitString.length() / 8];
            for (int m=0; m<data.length; m++)
                data[m] = (byte)Integer.parseInt(bitString.substring(m*8,(m+1)*8),2);

            // Format 1 is FORMAT_TONE in the Nokia Sound API; init then loads the same data again.
            // If anything throws, the argument is returned unchanged.
            s = new Sound(data, 1);

            s.init(data,1);

        }catch(Exception e ) {
            System.out.println("sound error" + e);
        }
        return s;
    }

    /**
     * Nothing is drawn until loadSounds has finished, so early repaints can't reach sounds that
     * are not built yet.
     */
    public final void paint(Graphics g) {
        if (ready)
            paintScene(g);
    }


    /**
     * Each frame starts from paintFrame's full redraw and then draws the grid plus the overlay for
     * the current state; an exception is printed and leaves the frame partly drawn instead of
     * escaping paint.
     */
    public final void paintScene(Graphics g) {

        try {
            paintFrame(g);
            switch (state) {
                case 1:
                    paintBoard(g);

                    // Plays the slide tone on the first painted frame of a shift; the same block
                    // repeats for each direction.
                    if(GameMain.soundOn && sound1Pending) {
                        sounds[1].play(1);
                        sound1Pending=false;
                    }
                    paintColumnUp(g, 5);
                    break;
                case 2:
                    paintBoard(g);

                    if(GameMain.soundOn && sound1Pending) {
                        sounds[1].play(1);
                        sound1Pending=false;
                    }
                    paintRowLeft(g, 5);
                    break;
                case 5:
                    paintBoard(g);

                    if(GameMain.soundOn && sound1Pending) {
                        sounds[1].play(1);
                        sound1Pending=false;
                    }
                    paintRowRight(g, 5);
                    break;
                case 6:
                    paintBoard(g);

                    if(GameMain.soundOn && sound1Pending) {
                        sounds[1].play(1);
                        sound1Pending=false;
                    }
                    paintColumnDown(g, 5);
                    break;
                case 9:
                    paintBoard(g);
                    // While idle, the randomly picked cell is redrawn over its background from the
                    // guiImages set; cells holding anything but a plain tile 0..6 are skipped.
                    if (idle) {
                        if (this.board.grid[this.selRow][this.selCol] < 0 ||
                                this.board.grid[this.selRow][this.selCol] >= 7)
                            break;
                        paintCellBackground(g, this.selRow, this.selCol);
                        g.drawImage(GameMain.guiImages[this.board.grid[this.selRow][this.selCol]],
                                this.boardX + this.originX + this.selCol * this.cellSize,
                                this.boardY + this.originY + this.selRow * this.cellSize,
                                Graphics.TOP + Graphics.LEFT);
                    }
                    break;
                case 7:
                    paintBoard(g);
                    paintFaceChange(g);
                    break;
                case 8:
                    paintBoard(g);

                    if(GameMain.soundOn && sound0Pending) {
                        sounds[0].play(1);
                        sound0Pending=false;
                    }
                    paintBomb(g);
                    break;
                case 11:
                    paintBoard(g);
                    paintDrop(g);
                    break;
                case 12:
                    paintBoard(g);

                    if(GameMain.soundOn && sound2Pending) {
                        sounds[2].play(1);
                        System.out.println("fjdaklsjfl;a");
                        sound2Pending=false;
                    }

                    paintFall(g);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the screen to black and draws the fixed frame: background, score label and digits,
     * time label, the two cursor markers and the time bar.
     */
    public final void paintFrame(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(GameMain.backgroundImage, this.originX, this.originY, Graphics.TOP + Graphics.LEFT);
            g.drawImage(GameMain.timePointer, 6 + this.originX, 1 + this.originY, Graphics.TOP + Graphics.LEFT);
            g.drawImage(GameMain.scoreImage, 7 + this.originX, 1 + this.originY, Graphics.TOP + Graphics.LEFT);
            paintScore(g);
            g.drawImage(GameMain.timePointer, 6 + this.originX, 120 + this.originY, Graphics.TOP + Graphics.LEFT);
            g.drawImage(GameMain.timeImage, 7 + this.originX, 121 + this.originY, Graphics.TOP + Graphics.LEFT);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

            // The marker for the focused axis uses its blinking face image and the other the fixed
            // image 2; the vertical marker sits at the cursor row on the left edge and the
            // horizontal one above the cursor column.
            if (this.focus == 1) {
                g.drawImage(GameMain.vImages[2], this.originX,
                        17 + this.originY + this.cursorRow * 20,
                        Graphics.TOP + Graphics.LEFT);
                g.drawImage(GameMain.hImages[this.faceA],
                        7 + this.originX + this.cursorCol * 20,
                        11 + this.originY, Graphics.TOP + Graphics.LEFT);
            } else {
                g.drawImage(GameMain.hImages[2],
                        7 + this.originX + this.cursorCol * 20,
                        11 + this.originY, Graphics.TOP + Graphics.LEFT);
                g.drawImage(GameMain.vImages[this.faceB], this.originX,
                        17 + this.originY + this.cursorRow * 20,
                        Graphics.TOP + Graphics.LEFT);
            }

            // Time bar fill: 81 - progress pixels wide from x 25, so progress 30 leaves 51 pixels.
            g.setColor(255, 0, 0);
            g.fillRect(25 + this.originX, 121 + this.originY, 81 -
                            this.progress, 6);
            g.drawImage(GameMain.nanImages[0], 118 + this.originX, 105 +
                    this.originY, Graphics.HCENTER + Graphics.VCENTER);
            g.drawImage(GameMain.xxImages[1], 118 + this.originX, 27 +
                    this.originY, Graphics.HCENTER + Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paintPause(Graphics g) {
        if (!this.active) {

            g.setColor(255, 153, 153);
            g.fillRect(40, 60, 35, 20);
            g.setColor(34, 44, 122);
            g.drawString("暂停", 45, 64, Graphics.TOP + Graphics.LEFT);
        }
    }

    /**
     * Draws the score from the ten-thousands place down to the tens at 5-pixel steps from x 70;
     * once one digit has been drawn, d forces every lower place, so inner zeros show. E.g. 10050
     * draws 1, 0, 0, 5 and then the final 0.
     */
    public final void paintScore(Graphics g) {
        int s = this.board.getScore();
        boolean d = false;

        if (s >= 10000) {
            int i = s / 10000;
            g.drawImage(GameMain.digitImages[i], 70 + this.originX, 3 + this.originY, Graphics.TOP + Graphics.LEFT);
            s -= i * 10000;
            d = true;
        }

        if (s >= 1000 || d) {
            int i = s / 1000;
            g.drawImage(GameMain.digitImages[i], 75 + this.originX, 3 + this.originY, Graphics.TOP + Graphics.LEFT);
            s -= i * 1000;
            d = true;
        }

        if (s >= 100 || d) {
            int i = s / 100;
            g.drawImage(GameMain.digitImages[i], 80 + this.originX, 3 + this.originY, Graphics.TOP + Graphics.LEFT);
            s -= i * 100;
            d = true;
        }

        if (s >= 10 || d) {
            int i = s / 10;
            g.drawImage(GameMain.digitImages[i], 85 + this.originX, 3 + this.originY, Graphics.TOP + Graphics.LEFT);
        }

        // The units place is always drawn as digit 0.
        g.drawImage(GameMain.digitImages[0], 90 + this.originX, 3 + this.originY, Graphics.TOP + Graphics.LEFT);
    }

    /**
     * Cell encoding: 0..6 is a plain tile, 20..26 is a tile with a bomb, 30..36 is a tile with a
     * clock, 97..99 are block frames, and values above 99 are locked tiles. Values 7..19, 27..29
     * and 37..96 draw nothing.
     */
    public final void paintBoard(Graphics g) {
        // Rows and columns are drawn from bottom-right to top-left, so the bomb and clock icons,
        // drawn 8 right and 6 down inside a cell, are painted after the cells to their right and
        // below.
        for (int y=4; y>=0; y--)
        {
            for (int x=4; x>=0; x--)
            {
                if (this.board.grid[y][x]<=6)
                {
                    g.drawImage(GameMain.guiImagesAlt[this.board.grid[y][x]], 7+this.originX+x*20, 17+this.originY+y*20, Graphics.TOP + Graphics.LEFT);
                }
                else if (this.board.grid[y][x]>=20 && this.board.grid[y][x]<=26)
                {
                    g.drawImage(GameMain.guiImagesAlt[this.board.grid[y][x]-20], 7+this.originX+x*20, 17+this.originY+y*20, Graphics.TOP + Graphics.LEFT);
                    g.drawImage(GameMain.bombImage, 7+this.originX+x*20+8, 17+this.originY+y*20+6, Graphics.TOP + Graphics.LEFT);
                }
                else if (this.board.grid[y][x]>=30 && this.board.grid[y][x]<=36)
                {
                    g.drawImage(GameMain.guiImagesAlt[this.board.grid[y][x]-30], 7+this.originX+x*20, 17+this.originY+y*20, Graphics.TOP + Graphics.LEFT);
                    g.drawImage(GameMain.clockImage, 7+this.originX+x*20+8, 17+this.originY+y*20+6, Graphics.TOP + Graphics.LEFT);
                }
                else if (this.board.grid[y][x]>99)
                {
                    g.drawImage(GameMain.guiImagesLocked[this.board.grid[y][x]-100], 7+this.originX+x*20, 17+this.originY+y*20, Graphics.TOP + Graphics.LEFT);
                }
                else if (this.board.grid[y][x]>=97 && this.board.grid[y][x]<=99)
                {
                    // 99 maps to block frame 0 and 97 maps to frame 2.
                    g.drawImage(GameMain.blockImages[99-this.board.grid[y][x]], 7+this.originX+x*20, 17+this.originY+y*20, Graphics.TOP + Graphics.LEFT);
                }
            }
        }
        // The pause label is drawn over the grid in every state that paintScene handles.
        paintPause(g);

    }

    /**
     * Alternates between the two hint images as advanceFrames flips blinkFrame.
     */
    public final void paintHint(Graphics g) {
        g.drawImage(GameMain.xxImages[this.blinkFrame], 118 + this.originX,
                27 + this.originY, Graphics.HCENTER + Graphics.VCENTER);
    }

    /**
     * Blacks out a 40×40 square before drawing the fuse, so the moving image leaves no trail;
     * fuseFrame picks one of four frames and bobOffset shifts it vertically.
     */
    public final void paintFuse(Graphics g) {
        g.setColor(0);
        g.fillRect(this.originX + 110, this.originY + 85, 40, 40);
        g.drawImage(GameMain.nanImages[this.fuseFrame], 118 + this.originX, 105 +
                this.bobOffset + this.originY, Graphics.HCENTER + Graphics.VCENTER);
    }

    /**
     * Rise animation for state 11, clipped to the 100×100 board: for each column flagged in
     * hasGap, the board updates that column's top, the background is redrawn from the start row up
     * to just below the gap row, and rows from endRow - 1 up to just below the gap row are redrawn
     * shifted down by scrollOffset.
     */
    public final void paintDrop(Graphics g) {
        g.setClip(7 + this.originX, 17 + this.originY, 100, 100);

        for (int c = 0; c < 5; c++) {
            if (this.board.hasGap[c]) {
                this.board.updateColumnTop(c);
                int x = 7 + this.originX + c * 20;
                int dropEnd=this.board.getStartRow();

                for (int r = dropEnd; r > board.getGapRow(); r--) {
                    if (c % 2 == 0) {
                        g.drawImage(GameMain.backgroundImages[r % 2], x,
                                17 + this.originY + 20 * r, Graphics.TOP + Graphics.LEFT);
                    } else {
                        g.drawImage(GameMain.backgroundImages[(r + 1) % 2], x, 17 +
                                this.originY + 20 * r, Graphics.TOP + Graphics.LEFT);
                    }
                }
                dropEnd = this.board.getEndRow()-1;
                for (int r = dropEnd; r > board.getGapRow(); r--)
                    paintCell(g, r, c, x, 17 +
                            this.originY + r * 20 + this.scrollOffset);
            }
        }
        if(showHint)
            paintHint(g);

        // Restores the full 128×128 clip so later drawing is not cut to the board.
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Fall animation for state 12: a column with fillCount n has rows 0..columnTop redrawn n rows
     * higher and lowered by scrollOffset over a fresh checkerboard, so its tiles slide down into
     * their slots. E.g. with n = 2, at scrollOffset 24 they are 16 pixels above their final place.
     */
    public final void paintFall(Graphics g) {
        g.setClip(7 + this.originX, 17 + this.originY, 100, 100);

        for (int c = 0; c < 5; c++) {
            if (this.board.fillCount[c] > 0) {
                int x = 7 + this.originX + c * 20;
                int fallDist = this.board.fillCount[c] * this.cellSize;
                // Once scrollOffset reaches a column's own distance, that column is no longer
                // redrawn and paintBoard's static grid shows it at rest; with n = 1 this happens
                // at 24, while updateFall keeps going for the longest column.
                if(fallDist - this.scrollOffset > 0) {
                    for (int r = this.board.columnTop[c]; r >= 0; r--) {
                        if (c % 2 == 0) {
                            g.drawImage(GameMain.backgroundImages[r % 2], x,
                                    17 + this.originY + 20 * r, Graphics.TOP + Graphics.LEFT);
                        } else {
                            g.drawImage(GameMain.backgroundImages[(r + 1) % 2], x,
                                    17 + this.originY + 20 * r, Graphics.TOP + Graphics.LEFT);
                        }
                    }
                    for (int r = this.board.columnTop[c]; r >= 0; r--)
                        paintCell(g, r, c, x, 17 +
                                this.originY + (r - this.board.fillCount[c]) * 20 + this.scrollOffset);
                }
            }
        }

        if(showHint)
            paintHint(g);

        paintFuse(g);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Checkerboard: cells whose row and column have the same parity use background 0 and the rest
     * background 1; the slide and fall painters choose the same image from column parity and row.
     */
    public final void paintCellBackground(Graphics g, int y, int x) {
        if ((y % 2 == 0 && x % 2 == 0) || (y % 2 == 1 && x % 2 == 1)) {
            g.drawImage(GameMain.backgroundImages[0], 7 + this.originX + x *
                    this.cellSize, 17 + this.originY + y * this.cellSize, Graphics.TOP + Graphics.LEFT);
        } else {
            g.drawImage(GameMain.backgroundImages[1], 7 + this.originX + x *
                    this.cellSize, 17 + this.originY + y * this.cellSize, Graphics.TOP + Graphics.LEFT);
        }
    }

    /**
     * State 7 layer: every scratch cell holding a plain, bomb or clock tile code is redrawn over a
     * fresh background as its plain tile from the guiImages set; other cells keep what paintBoard
     * drew.
     */
    public final void paintFaceChange(Graphics g) {
        System.out.println("changeFace");
        if(showHint)
            paintHint(g);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                paintFuse(g);

                if (this.board.scratch[y][x] >= 0 &&
                        this.board.scratch[y][x] <= 6) {
                    paintCellBackground(g, y, x);
                    g.drawImage(GameMain.guiImages[this.board.scratch[y][x]], 7 +
                            this.originX + x * this.cellSize, 17 + this.originY +
                            y * this.cellSize, Graphics.TOP + Graphics.LEFT);
                } else if (this.board.scratch[y][x] >= 20 &&
                        this.board.scratch[y][x] <= 26) {
                    paintCellBackground(g, y, x);
                    g.drawImage(GameMain.guiImages[this.board.scratch[y][x] - 20], 7 +
                            this.originX + x * this.cellSize, 17 + this.originY +
                            y * this.cellSize, Graphics.TOP + Graphics.LEFT);
                } else if (this.board.scratch[y][x] >= 30 &&
                        this.board.scratch[y][x] <= 36) {
                    paintCellBackground(g, y, x);
                    g.drawImage(GameMain.guiImages[this.board.scratch[y][x] - 30], 7 +
                            this.originX + x * this.cellSize, 17 + this.originY +
                            y * this.cellSize, Graphics.TOP + Graphics.LEFT);
                }
            }
        }

    }

    /**
     * State 8 layer: every cell whose scratch value is not 9 gets its background and the explosion
     * image.
     */
    public final void paintBomb(Graphics g) {
        System.out.println("bomb");
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                if (this.board.scratch[y][x] != 9) {
                    paintCellBackground(g, y, x);
                    g.drawImage(GameMain.explosionImage, 7 + this.originX +
                            x * this.cellSize, 17 + this.originY + y * this.cellSize, Graphics.TOP + Graphics.LEFT);
                }
            }
        }
        if(showHint)
            paintHint(g);
        paintFuse(g);
    }

    /**
     * Draws grid cell (y, x) at any pixel position using the same encoding as paintBoard; the
     * slide, rise and fall painters use it to place tiles between slots.
     */
    public final void paintCell(Graphics g, int y, int x, int px, int py) {
        if (this.board.grid[y][x] <= 6) {
            g.drawImage(GameMain.guiImagesAlt[this.board.grid[y][x]],
                    px, py, Graphics.TOP + Graphics.LEFT);
        } else if (this.board.grid[y][x] >= 20 && this.board.grid[y][x] <= 26) {
            g.drawImage(GameMain.guiImagesAlt[this.board.grid[y][x] - 20],
                    px, py, Graphics.TOP + Graphics.LEFT);
            g.drawImage(GameMain.bombImage, px + 8, py + 6, Graphics.TOP + Graphics.LEFT);
        } else if (this.board.grid[y][x] >= 30 && this.board.grid[y][x] <= 36) {
            g.drawImage(GameMain.guiImagesAlt[this.board.grid[y][x] - 30],
                    px, py, Graphics.TOP + Graphics.LEFT);
            g.drawImage(GameMain.clockImage, px + 8, py + 6, Graphics.TOP + Graphics.LEFT);
        } else if (this.board.grid[y][x] > 99) {
            g.drawImage(GameMain.guiImagesLocked[this.board.grid[y][x] - 100],
                    px, py, Graphics.TOP + Graphics.LEFT);
        } else if (this.board.grid[y][x] >= 97 && this.board.grid[y][x] <= 99) {
            g.drawImage(GameMain.blockImages[99 - this.board.grid[y][x]],
                    px, py, Graphics.TOP + Graphics.LEFT);
        }
    }

    /**
     * Upward column slide: slot r shows grid row r - 1 (slot 0 shows row lastRow - 1), raised by
     * scrollOffset. At 0 the column looks one row lower than the grid, and at 20 each row rests in
     * its slot while slot 0 has left the clip. lastRow 5 gives six slots, one past the grid, to
     * hold the tile coming in from below.
     */
    public final void paintColumnUp(Graphics g, int lastRow) {
        int px = 7 + this.originX + this.cursorCol * 20;

        g.setClip(7 + this.originX, 17 + this.originY, 100, 100);
        for (int r = 0; r <= lastRow; r++) {
            int py = 17 + this.originY + 20 * r - this.scrollOffset;
            if (this.cursorCol % 2 == 0) {
                g.drawImage(GameMain.backgroundImages[r % 2], px, 17 + this.originY +
                        20 * r, Graphics.TOP + Graphics.LEFT);
            } else {
                g.drawImage(GameMain.backgroundImages[(r + 1) % 2], px, 17 +
                        this.originY + 20 * r, Graphics.TOP + Graphics.LEFT);
            }
            if (r == 0) {
                paintCell(g, lastRow - 1, this.cursorCol, px, py);
            } else {
                paintCell(g, r - 1, this.cursorCol, px, py);
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Downward column slide: slot r shows row r starting one row higher and moving down, and the
     * last slot shows row 0, so at 0 row 0 appears at the bottom; at 20 every row rests in its
     * slot and the extra copy of row 0 falls below the clip.
     */
    public final void paintColumnDown(Graphics g, int lastRow) {
        int px = 7 + this.originX + this.cursorCol * 20;
        g.setClip(7 + this.originX, 17 + this.originY, 100, 100);
        for (int r = 0; r <= lastRow; r++) {
            int py = 17 + this.originY + 20 * (r - 1) + this.scrollOffset;
            if (this.cursorCol % 2 == 0) {
                g.drawImage(GameMain.backgroundImages[r % 2], px, 17 + this.originY +
                        20 * r, Graphics.TOP + Graphics.LEFT);
            } else {
                g.drawImage(GameMain.backgroundImages[(r + 1) % 2], px, 17 +
                        this.originY + 20 * r, Graphics.TOP + Graphics.LEFT);
            }
            if (r == lastRow) {
                paintCell(g, 0, this.cursorCol, px, py);
            } else {
                paintCell(g, r, this.cursorCol, px, py);
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Leftward row slide: slot c shows column c - 1 (slot 0 shows column lastCol - 1), moved left
     * by scrollOffset, the same scheme as paintColumnUp turned sideways.
     */
    public final void paintRowLeft(Graphics g, int lastCol) {
        int py = 17 + this.originY + this.cursorRow * 20;
        g.setClip(7 + this.originX, 17 + this.originY, 100, 100);
        for (int c = 0; c <= lastCol; c++) {
            int px = 7 + this.originX + 20 * c - this.scrollOffset;
            if (this.cursorRow % 2 == 0) {
                g.drawImage(GameMain.backgroundImages[c % 2], 7 + this.originX +
                        20 * c, py, Graphics.TOP + Graphics.LEFT);
            } else {
                g.drawImage(GameMain.backgroundImages[(c + 1) % 2], 7 + this.originX +
                        20 * c, py, Graphics.TOP + Graphics.LEFT);
            }
            if (c == 0) {
                paintCell(g, this.cursorRow, lastCol - 1, px, py);
            } else {
                paintCell(g, this.cursorRow, c - 1, px, py);
            }
        }

        g.setClip(0, 0, 128, 128);
    }


    /**
     * Rightward row slide: slot c shows column c starting one cell to the left and moving right,
     * and the last slot shows column 0, mirroring paintColumnDown.
     */
    public final void paintRowRight(Graphics g, int lastCol) {
        int py = 17 + this.originY + this.cursorRow * 20;

        g.setClip(7 + this.originX, 17 + this.originY, 100, 100);
        for (int c = 0; c <= lastCol; c++) {
            int px = 7 + this.originX + 20 * (c - 1) + this.scrollOffset;
            if (this.cursorRow % 2 == 0) {
                g.drawImage(GameMain.backgroundImages[c % 2], 7 + this.originX +
                        20 * c, py, Graphics.TOP + Graphics.LEFT);
            } else {
                g.drawImage(GameMain.backgroundImages[(c + 1) % 2], 7 + this.originX +
                        20 * c, py, Graphics.TOP + Graphics.LEFT);
            }
            if (c == lastCol) {
                paintCell(g, this.cursorRow, 0, px, py);
            } else {
                paintCell(g, this.cursorRow, c, px, py);
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Idle-state update: advances the time counter, moves the random highlight, and ends the game
     * at 81. Below 8000 points progress rises on every 8th frame, so the bar empties in about 648
     * frames, some 65 s at 100 ms each; from 8000 points on it rises every 3rd frame, about 243
     * frames.
     */
    public final void updateSelect() {
        if (progress < 81) {
            if (this.frameCount % 8 == 0 && this.board.getScore() < 8000) {
                progress++;
            } else if (this.board.getScore() >= 8000) {
                if (this.frameCount % 3 == 0) {
                    progress++;
                }
            }

            if (this.idle) {
                if (this.moveOffset < 20 && this.idle) {
                    this.moveOffset += 5;
                } else {
                    this.moveOffset = 0;
                    this.board.pickRandomPosition();
                    this.selRow = this.board.pickRow;
                    this.selCol = this.board.pickCol;
                }

            } else
                this.moveOffset = 0;


        } else {
            // game over
            scores.saveScore(this.board.getScore(), 0);
            // The shared counter is reset and the game marked not started, so getInstance builds a
            // fresh canvas; stopGame ends this loop before GameMain switches to screen state 6.
            progress = 0;
            GameMain.gameStarted = false;
            this.stopGame();
            GameMain.screenState = 6;
            GameMain.showScreen(null);
        }
    }

    /**
     * Slide step for states 1, 2, 5 and 6: scrollOffset goes 5, 10, 15, 20, and the next tick
     * resets it, so a slide lasts five ticks. Any matches are then cleared and state 7 starts the
     * chain; with none, play returns to idle and a new shift can start.
     */
    public final void updateSwapStep() {
        this.settled = false;
        if (this.scrollOffset < 20) {
            this.scrollOffset += 5;
        } else {
            sound1Pending=true;
            this.scrollOffset = 0;
            if (this.board.findMatches() > 0) {
                this.board.clearMatches();
                setState(7);
            } else {
                this.moveOffset = 0;
                setState(9);
                this.idle = true;
            }
        }
    }

    /**
     * State 7 step: two ticks raise scrollOffset to 20 and the third moves to state 8; every tick
     * also moves the fuse image 8 pixels up.
     */
    public final void updateBombStart() {
        if (this.scrollOffset < 20) {
            this.scrollOffset += 10;
        } else {
            this.scrollOffset = 0;
            setState(8);
        }
        this.bobOffset -= 8;
    }

    /**
     * State 8 step: after two ticks of 10 pixels, the third applies board.playTurn, scans the
     * columns, computes the longest fall and starts state 12. phase moves the fuse 8 pixels up on
     * the first tick, back down on the second, and leaves it on the third.
     */
    public final void updateBombExplode() {
        if (this.scrollOffset < 20) {
            this.scrollOffset += 10;
        } else {
            sound0Pending=true;
            this.scrollOffset = 0;
            this.board.playTurn();
            this.board.scanColumns();
            this.board.computeMaxFill();
            setState(12);
        }
        if (this.phase == 0) {
            this.bobOffset -= 8;
            this.phase = 1;
        } else if (this.phase == 1) {
            this.bobOffset += 8;
            this.phase = 2;
        }
    }

    /**
     * State 11 step: scrollOffset rises by 10 until it covers startRow - endRow + 1 rows of 20
     * pixels, then the fall starts. E.g. start 4 and end 2 give 60 pixels, reached on the sixth
     * tick, with the switch on the seventh.
     */
    public final void updateRise() {
        if (this.scrollOffset < (this.board.getStartRow() - this.board.getEndRow() + 1) * 20) {
            this.scrollOffset += 10;
        } else {
            this.scrollOffset = 0;
            setState(12);
        }
    }

    /**
     * State 12 step: scrollOffset rises by 12 until it reaches maxFill cells. E.g. maxFill 2 needs
     * 40 pixels: 12, 24, 36, 48 over four ticks, and the fifth tick finishes. Each finished fall
     * takes one step off progress; new matches chain into state 7 with the hint shown, otherwise
     * play goes idle.
     */
    public final void updateFall() {
        if (this.scrollOffset < this.board.getMaxFill() * this.cellSize) {
            this.scrollOffset += 12;
        } else {
            sound2Pending=true;
            this.scrollOffset = 0;
            if (this.progress > 0) {
                this.progress--;
            }
            if (this.board.findMatches() > 0) {
                this.showHint = true;
                this.board.clearMatches();
                setState(7);
            } else {
                this.moveOffset = 0;
                setState(9);
                this.showHint = false;
                this.idle = true;
            }
        }
        this.settled = true;

        // bobOffset climbs by 8 per tick only while it is 0 or below, so it stops at the first
        // positive value rather than exactly 0; phase is reset for the next explosion.
        if (this.bobOffset <= 0) {
            this.bobOffset += 8;
        }
        this.phase = 0;
    }

    /**
     * Flips the blink face of the focused marker; tick calls it at the start of every frame and a
     * second time in state 7, which cancels the blink there.
     */
    public final void toggleFace() {
        if (this.focus == 1)
            this.faceA = (this.faceA + 1) % 2;
        else
            this.faceB = (this.faceB + 1) % 2;
    }

    /**
     * Steps the fuse through four frames and the hint through two; only states 8, 11 and 12 call
     * it, so both hold still in other states.
     */
    public final void advanceFrames() {
        this.fuseFrame = (this.fuseFrame + 1) % 4;
        this.blinkFrame = (this.blinkFrame + 1) % 2;
    }

    /**
     * One frame of the loop: update for the current state, then repaint and serviceRepaints so the
     * frame is painted before the time is taken, then sleep whatever is left of 100 ms. E.g. if
     * update and paint take 35 ms, the thread sleeps 65. While the canvas is hidden nothing runs
     * and frameCount does not advance.
     */
    public final void tick() {
        if (visible) {

            this.frameStart = System.currentTimeMillis();

            toggleFace();

            switch (state) {
                case 1:
                case 2:
                case 5:
                case 6:
                    updateSwapStep();

                    break;
                case 8:
                    advanceFrames();
                    updateBombExplode();
                    break;
                case 7:
                    toggleFace();
                    updateBombStart();

                    break;
                case 12:
                    advanceFrames();
                    updateFall();

                    break;
                case 11:
                    advanceFrames();
                    updateRise();
                    break;
                case 9:
                    updateSelect();

                    break;
            }

            // tell the canvas to paint


            this.repaint();

            this.serviceRepaints();


            this.frameEnd = System.currentTimeMillis();

            if (this.frameEnd - this.frameStart < 100L) {
                try {
                    Thread.sleep(100L - this.frameEnd + this.frameStart);
                } catch (Exception e) {
                }
            }


            this.frameCount++;
        }
    }

    /**
     * showNotify and hideNotify set the flag that gates tick, so nothing updates while another
     * screen is shown.
     */
    public final void showNotify() {
        this.visible = true;
    }

    public final void hideNotify() {
        this.visible = false;
    }


    /**
     * Body of the thread started in the constructor; it ends once stopGame clears looping. While
     * active, tick paces each pass; while paused the loop only repaints, so the pause label shows,
     * and waits 100 ms.
     */
    public final void run() {
        while (this.looping) {


            if (active) {

                tick();

                continue;
            }
            // repaint if we got paused
            this.repaint();

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Only stores the new state; the next tick and paint dispatch on it.
     */
    public final void setState(int s) {
        state = s;


    }

    /**
     * Hands over to the menu: the game stays marked started so getInstance keeps this canvas, the
     * score is saved, the run flag is recorded in savedActive, and play is paused before the menu
     * command is sent.
     */
    public final void openMenu() {
        GameMain.gameStarted = true;

        this.scores.saveScore(this.board.getScore(), 0);

        if (active) {
            savedActive = 1;
        } else {
            savedActive = 0;
        }

        active = false;


        GameMain.handleCommand("选项");
    }

    /**
     * Two-phase pause driven by pauseToggle: one press flips active and clears pauseToggle, the
     * next forces active to true and sets pauseToggle again. From a running game, presses
     * therefore pause and then resume; after openMenu has paused play, the next press resumes
     * either way.
     */
    public final void togglePause() {


        if (this.pauseToggle) {

            if (active) {
                active = false;

            } else {

                active = true;
            }

            this.pauseToggle = false;
            System.out.println(active);

        } else {

            GameMain.gameStarted = true;
            active = true;
            this.pauseToggle = true;
            System.out.println(active);

        }


    }


    /**
     * Raw key codes -7 and -6 go to togglePause and openMenu; then, only while active, the game
     * action moves the cursor or starts a shift.
     */
    public final void keyPressed(int keyParam) {
        System.gc();


        switch (keyParam) {
            case -7:

                togglePause();

                break;
            case -6:

                openMenu();

                break;
        }
        if (active) {
            switch (getGameAction(keyParam)) {
                case UP:
                    if (this.focus == 1) {
                        // A shift starts only when idle, and idle is cleared first, so shift
                        // presses during a slide or match chain are ignored; the board is shifted
                        // at once, and the state picks the slide that paints it.
                        if (this.idle) {
                            this.idle = false;
                            setState(1);
                            this.board.shiftColumn(1);
                        }
                        break;
                    }
                    if (this.cursorRow == 0) {
                        this.cursorRow = 4;
                    } else {
                        this.cursorRow--;
                    }
                    break;

                case DOWN:
                    if (this.focus == 1) {
                        if (this.idle) {
                            this.idle = false;
                            this.board.shiftColumn(6);
                            setState(6);
                        }
                        break;
                    }
                    this.cursorRow = (this.cursorRow + 1) % 5;
                    break;

                case LEFT:
                    if (this.focus == 1) {
                        if (this.cursorCol == 0) {
                            this.cursorCol = 4;
                        } else {
                            this.cursorCol--;
                        }
                        break;
                    }
                    if (this.idle) {
                        this.idle = false;
                        this.board.shiftRow(2);
                        setState(2);
                    }
                    break;

                case RIGHT:
                // The raw key code KEY_NUM6 is also accepted as RIGHT.
                case KEY_NUM6:
                    if (this.focus == 1) {
                        this.cursorCol = (this.cursorCol + 1) % 5;
                        break;
                    }
                    if (this.idle) {
                        this.idle = false;
                        this.board.shiftRow(5);
                        setState(5);
                    }
                    break;

                case FIRE:
                    this.focus = (this.focus == 1) ? 2 : 1;
                    break;
            }


            // The cursor is copied into the board after every key, cursor moves included, so the
            // board always holds the current column and row.
            this.board.setColumn(this.cursorCol);
            this.board.setRow(this.cursorRow);
        }
    }


    /**
     * Builds the three sounds from their bit strings and then sets ready, so paint starts drawing.
     */
    public final void loadSounds() {
        try {
            sounds[0] = loadSound(sounds[0], soundData0);
            sounds[1] = loadSound(sounds[1], soundData1);
            sounds[2] = loadSound(sounds[2], soundData2);
            this.ready = true;
        } catch (Exception err) {
            System.out.println("Load Pic Error");
            err.printStackTrace();
        }
    }


    /**
     * Ends the run loop after its current pass and drops the shared instance, so getInstance
     * creates a fresh canvas.
     */
    public final void stopGame() {
        this.looping = false;

        instance = null;
    }
}
