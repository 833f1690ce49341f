/*
 * Drives the game through its screens inside a headless MicroEmulator that is started once for the
 * whole class. Tests run in name order and share that one running MIDlet and its statics, so each
 * test starts on whatever screen the previous one left, and most first call goToMenu. Input goes
 * in as raw key codes or List selections through the emulator's DisplayAccess. Each step is
 * followed by waitFor, which polls a condition every 10 ms for up to 20 seconds. Private fields
 * such as GameCanvas.board are read by reflection to set up or check state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet PinPan in MicroEmulator's headless mode and plays it through its screens, in
 * the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PinPanTest {
    /**
     * Screen classes seen at start, in order, which test1 checks; curtain is the screen that
     * replaced the splash, kept so that its offset can be read later.
     */
    private static final List<Class<?>> startScreens = new ArrayList<>();
    private static Displayable curtain;

    @BeforeClass
    public static void startMidlet() {
        // Starts the PinPan MIDlet on a 128 by 160 resizable device; the waits below follow it
        // from then on.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "128", "160", "PinPan"});
        waitFor(() -> current() instanceof SplashCanvas);
        startScreens.add(SplashCanvas.class);
        waitFor(() -> !(current() instanceof SplashCanvas));
        curtain = current();
        track(startScreens, MainMenuCanvas.class);
    }

    @Test
    public void test1StartShowsSplashCurtainThenMenu() throws Exception {
        assertEquals(Arrays.asList(SplashCanvas.class, CurtainCanvas.class, MainMenuCanvas.class), startScreens);
        assertNotNull("every image loaded", GameMain.menuImages[5]);
        // The test screen is taller than it is wide: the bars close until they meet.
        assertTrue(curtain.getHeight() > curtain.getWidth());
        // The offset ends at half the height plus one, for example 81 on a canvas 160 high.
        assertEquals(curtain.getHeight() / 2 + 1, field(CurtainCanvas.class, "curtainOffset").get(curtain));

        // A key pressed during the splash goes straight to the menu.
        show(9);
        waitFor(() -> current() instanceof SplashCanvas);
        press(Canvas.FIRE);
        List<Class<?>> seen = new ArrayList<>();
        track(seen, MainMenuCanvas.class);
        // seen starts empty after the key press, so the curtain appears in it only if it showed
        // between the splash and the menu.
        assertFalse(seen.contains(CurtainCanvas.class));
    }

    @Test
    public void test2MenuOpensHelpAndHighScores() {
        // Down seven times wraps past the last item to item 1, Help.
        for (int i = 0; i < 7; i++) {
            press(Canvas.DOWN);
        }
        // Down seven landing on item 1 here and up four landing on item 2 below both fit a
        // six-item menu whose selection is back at item 0 after Help closes.
        press(Canvas.FIRE);
        waitFor(() -> current() instanceof HelpCanvas);
        assertEquals(4, GameMain.screenState);
        // -7 is the right soft key's code as FullCanvas delivers it; it is not a game action, so
        // it goes through pressCode rather than press.
        pressCode(-7);
        waitFor(() -> current() instanceof MainMenuCanvas);

        // Up four times wraps past the first item to item 2, High scores.
        for (int i = 0; i < 4; i++) {
            press(Canvas.UP);
        }
        press(Canvas.FIRE);
        waitFor(() -> current() instanceof ScoreBoardCanvas);
        pressCode(-7);
        waitFor(() -> current() instanceof MainMenuCanvas);
        assertEquals(1, GameMain.screenState);

        // Help opened from the settings state closes too.
        GameMain.handleCommand("设定");
        GameMain.handleCommand("Help");
        waitFor(() -> current() instanceof HelpCanvas);
        pressCode(-7);
        waitFor(() -> current() instanceof MainMenuCanvas);
    }

    @Test
    public void test3ContinueResumesOnlyAGameLeftThroughTheOptions() {
        Displayable menu = current();
        selectMenuItem(3);
        // When nothing happens there is no event to wait for, so a fixed pause is followed by a
        // check that the same menu object is still showing.
        sleep(300);
        assertSame("no game yet", menu, current());
        // The selection stays on item 3 when Continue does nothing; three steps up return it to
        // item 0 for newGame.
        for (int i = 0; i < 3; i++) {
            press(Canvas.UP);
        }

        Displayable game = newGame();
        // -6, the left soft key, opens the options list, and its first entry leaves for the main
        // menu with the game kept.
        pressCode(-6);
        waitFor(() -> current() instanceof MenuScreen);
        choose(0);
        waitFor(() -> current() instanceof MainMenuCanvas);
        selectMenuItem(3);
        waitFor(() -> current() instanceof GameCanvas);
        assertSame(game, current());
        assertTrue(GameCanvas.active);
    }

    @Test
    public void test4ShiftThatJoinsFourClearsAndScores() {
        goToMenu();
        newGame();
        BoardGame board = board();
        // With no colour 6 on the board the shift cannot join four, so the score must stay 0.
        setGrid(board, false);
        shiftColumnUp();
        assertEquals("nothing joined", 0, board.getScore());

        setGrid(board, true);
        shiftColumnUp();
        assertTrue("four joined tiles score 40, more if a refill chains", board.getScore() >= 40);
        for (int[] row : board.grid) {
            for (int cell : row) {
                assertTrue("refilled", cell != 9);
            }
        }
    }

    @Test
    public void test5PauseAndOptions() {
        goToMenu();
        newGame();
        pressCode(-7);
        waitFor(() -> !GameCanvas.active);
        pressCode(-7);
        waitFor(() -> GameCanvas.active);

        pressCode(-6);
        waitFor(() -> current() instanceof MenuScreen);
        assertFalse(GameCanvas.active);
        choose(1);
        waitFor(() -> current() instanceof GameCanvas);
        assertTrue(GameCanvas.active);

        pressCode(-6);
        waitFor(() -> current() instanceof MenuScreen);
        choose(2);
        waitFor(() -> current() instanceof SoundOptionList);
        choose(1);
        waitFor(() -> current() instanceof MenuScreen);
        assertFalse(GameMain.soundOn);
        choose(3);
        waitFor(() -> current() instanceof HelpCanvas);
        pressCode(-7);
        waitFor(() -> current() instanceof MenuScreen);
        choose(0);
        waitFor(() -> current() instanceof MainMenuCanvas);
    }

    @Test
    public void test6GameOverSavesTheScore() {
        goToMenu();
        newGame();
        BoardGame board = board();
        setGrid(board, true);
        shiftColumnUp();
        int score = board.getScore();
        // Writing the shared progress from the test is expected to end the game; the score is read
        // before that so it can be matched against the saved record.
        GameCanvas.progress = 81;
        waitFor(() -> current() instanceof GameOverCanvas);
        assertEquals(score, new ScoreStore().loadRecords()[0][1]);
        waitFor(() -> current() instanceof MainMenuCanvas);

        show(6);
        waitFor(() -> current() instanceof GameOverCanvas);
        pressCode(-6);
        waitFor(() -> current() instanceof MainMenuCanvas);
        // The left soft key ends the animation: a game started at once outlasts its four seconds.
        Displayable game = newGame();
        // Five seconds outlasts the four-second animation, so the game still showing means nothing
        // from the animation took over.
        sleep(5000);
        assertSame(game, current());
    }

    @Test
    public void test7HighScoresShowHighestFirst() throws Exception {
        goToMenu();
        ScoreStore store = new ScoreStore();
        store.saveScore(300, 0);
        store.saveScore(900, 0);
        store.saveScore(600, 0);
        selectMenuItem(2);
        waitFor(() -> current() instanceof ScoreBoardCanvas);
        int[][] shown = (int[][]) field(ScoreBoardCanvas.class, "scores").get(current());
        assertEquals(900, shown[0][1]);
        assertEquals(600, shown[1][1]);
        assertEquals(300, shown[2][1]);
        pressCode(-7);
        waitFor(() -> current() instanceof MainMenuCanvas);
    }

    @Test
    public void test8SoundToggleStopsAndResumesTheMusic() throws Exception {
        goToMenu();
        // player is a static field of SoundPlayer that holds the Sound object; its state is 0
        // while playing and 1 when stopped.
        Field player = field(SoundPlayer.class, "player");
        for (int i = 0; i < 2; i++) {
            boolean before = GameMain.soundOn;
            // The first pass steps down to item 4 and fires it; the second makes no steps and
            // fires wherever the selection now rests, so the toggle flips back.
            selectMenuItem(i == 0 ? 4 : 0);
            waitFor(() -> GameMain.soundOn != before);
            com.nokia.mid.sound.Sound sound = (com.nokia.mid.sound.Sound) player.get(null);
            assertEquals("playing when on, stopped when off", GameMain.soundOn ? 0 : 1, sound.getState());
        }
    }

    @Test
    public void test9ScoreStoreKeepsTheEightBestInOrder() {
        ScoreStore store = new ScoreStore();
        int[] scores = {5000, 2000, 7000, 1000, 3000, 8000, 4000, 6000};
        // These eight scores all beat the 900, 600 and 300 saved in test7, so those earlier
        // records fall out of the eight that are kept.
        for (int s : scores) {
            store.saveScore(s, 0);
        }
        // 500 is below all eight kept scores and is dropped; 9000 then enters at the top and
        // pushes out 1000.
        store.saveScore(500, 0);
        assertScores(store, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000);
        store.saveScore(9000, 0);
        assertScores(store, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000);
    }

    private static void assertScores(ScoreStore store, int... expected) {
        int[][] records = store.loadRecords();
        int[] actual = new int[8];
        for (int i = 0; i < 8; i++) {
            actual[i] = records[i][1];
        }
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    /** Colours 0-5 with no two equal neighbours; joined adds colour 6 so that a column-0 shift up joins four. */
    private static void setGrid(BoardGame board, boolean joined) {
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                board.grid[r][c] = (r * 2 + c * 3) % 6;
            }
        }
        if (joined) {
            // Column 0 then reads 6, 2, 4, 0, 2; one shift up moves the 6 to row 4, beside the
            // three 6s at (4,1) to (4,3).
            board.grid[0][0] = 6;
            board.grid[4][1] = 6;
            board.grid[4][2] = 6;
            board.grid[4][3] = 6;
        }
    }

    private static void shiftColumnUp() {
        press(Canvas.UP);
        // Waits for state to leave 9 and then return to it, so callers read the board only after
        // the whole move has played out.
        waitFor(() -> GameCanvas.state != 9);
        waitFor(() -> GameCanvas.state == 9);
    }

    private static Displayable newGame() {
        selectMenuItem(0);
        waitFor(() -> current() instanceof GameCanvas && GameCanvas.state == 9);
        return current();
    }

    private static BoardGame board() {
        try {
            // board is a field of the current GameCanvas, so a game must be showing when this
            // runs.
            return (BoardGame) field(GameCanvas.class, "board").get(current());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void goToMenu() {
        if (!(current() instanceof MainMenuCanvas)) {
            show(1);
            waitFor(() -> current() instanceof MainMenuCanvas);
        }
    }

    private static void selectMenuItem(int item) {
        for (int i = 0; i < item; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    private static void show(int screenState) {
        GameMain.screenState = screenState;
        GameMain.showScreen(null);
    }

    private static void choose(int index) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // The selection is set first, then the List's SELECT_COMMAND is fired through the
        // emulator, as a pick by the player would be; current must be a List.
        list.setSelectedIndex(index, true);
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    private static void press(int gameAction) {
        // Game actions are turned into the device's key code through the showing Canvas, so
        // current must be a Canvas.
        pressCode(((Canvas) current()).getKeyCode(gameAction));
    }

    private static void pressCode(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        // Returns null until GameMain.display is set, so conditions can be polled before the
        // MIDlet has started.
        return GameMain.display == null ? null : GameMain.display.getCurrent();
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** Records each screen shown until one of the given class shows. */
    private static void track(List<Class<?>> seen, Class<?> until) {
        waitFor(() -> {
            Displayable d = current();
            // A class is added only when it differs from the last one recorded, so a screen seen
            // across many polls counts once.
            if (d != null && (seen.isEmpty() || seen.get(seen.size() - 1) != d.getClass())) {
                seen.add(d.getClass());
            }
            return until.isInstance(d);
        });
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 20 seconds; on timeout the failure names the screen showing
        // at that moment.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current());
            }
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
