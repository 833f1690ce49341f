/*
 * Checks BoardGame's rules without any screen: each test writes grid cells directly, calls
 * findMatches, clearMatches, playTurn, applyGravity or a shift, and asserts on cells, score or
 * level. Emptied cells read 9. Tests that clear more than once rewrite row 0 or swap in a fresh
 * grid between turns. Two tests set GameCanvas statics that other tests also use.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The board rules that the game screen rests on. */
public class BoardGameTest {

    /** Colours 0-5 with no two equal neighbours, so no group forms by itself. */
    private static BoardGame board() {
        BoardGame b = new BoardGame();
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                // Horizontal neighbours differ by 3 and vertical ones by 2, modulo 6, so no two
                // adjacent cells match; for example (1,2) is 8 % 6 = 2 and (1,3) is 11 % 6 = 5.
                b.grid[r][c] = (r * 2 + c * 3) % 6;
            }
        }
        return b;
    }

    /** Puts four tiles of colour 6 along row 0, the first one given, and clears them. */
    private static void clearRowZero(BoardGame b, int first) {
        b.grid[0][0] = first;
        for (int c = 1; c < 4; c++) {
            b.grid[0][c] = 6;
        }
        assertEquals(1, b.findMatches());
        b.clearMatches();
    }

    @Test
    public void shiftsWrapAround() {
        BoardGame b = board();
        b.grid[1] = new int[] {0, 1, 2, 3, 4};
        // shiftRow takes no index, so row 1 is chosen first; as asserted, 2 moves each tile one
        // cell toward index 0, with the first tile wrapping to the end, and 5 moves them back.
        b.setRow(1);
        b.shiftRow(2);
        assertArrayEquals(new int[] {1, 2, 3, 4, 0}, b.grid[1]);
        b.shiftRow(5);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, b.grid[1]);

        for (int r = 0; r < 5; r++) {
            b.grid[r][3] = r;
        }
        b.setColumn(3);
        b.shiftColumn(1);
        assertArrayEquals(new int[] {1, 2, 3, 4, 0}, column(b, 3));
        b.shiftColumn(6);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, column(b, 3));
    }

    @Test
    public void groupsOfFourMatchAndGroupsOfThreeDoNot() {
        BoardGame b = board();
        b.grid[0][0] = 6;
        b.grid[0][1] = 6;
        b.grid[0][2] = 6;
        assertEquals(0, b.findMatches());
        // (1,0) sits under (0,0), so the four 6s form an L rather than a line and still count as
        // one group.
        b.grid[1][0] = 6;
        assertEquals(1, b.findMatches());

        // Five rows of four and a cell after the last group: every group is recorded.
        BoardGame five = new BoardGame();
        for (int r = 0; r < 5; r++) {
            five.grid[r] = new int[] {2 + r % 2, r % 2, r % 2, r % 2, r % 2};
        }
        assertEquals(5, five.findMatches());
    }

    @Test
    public void clearerTileEmptiesItsNeighbours() {
        BoardGame b = board();
        b.grid[2][1] = 6;
        b.grid[2][2] = 26;
        b.grid[2][3] = 6;
        b.grid[3][2] = 6;
        assertEquals(1, b.findMatches());
        b.clearMatches();
        for (int r = 1; r <= 3; r++) {
            for (int c = 1; c <= 3; c++) {
                assertEquals(9, b.grid[r][c]);
            }
        }
        // Cells two steps from (2,2) keep their colours: (2,0) is (4 + 0) % 6 = 4 and (0,2) is (0
        // + 6) % 6 = 0.
        assertEquals(4, b.grid[2][0]);
        assertEquals(0, b.grid[0][2]);

        // The clearer of the group in column 3 empties the start cell (3,2) of the 0 group.
        b.grid = new int[][] {
            {2, 3, 1, 1, 4},
            {3, 4, 5, 1, 2},
            {0, 5, 6, 21, 3},
            {0, 0, 0, 4, 5},
            {6, 2, 3, 5, 6}};
        assertEquals(2, b.findMatches());
        b.clearMatches();
        // (3,0) and (2,0) lie outside the 3 by 3 block around (2,3), so they turn into 9 only if
        // the 0 group is still cleared in full.
        assertEquals(9, b.grid[3][0]);
        assertEquals(9, b.grid[2][0]);
    }

    @Test
    public void clockTileLowersTheTimeBarByTenNotBelowZero() {
        // progress is a static shared with other tests, so it is set first: 15 falls to 5, then 5
        // stops at 0 rather than going to -5.
        GameCanvas.progress = 15;
        clearRowZero(board(), 36);
        assertEquals(5, GameCanvas.progress);
        clearRowZero(board(), 36);
        assertEquals(0, GameCanvas.progress);
    }

    @Test
    public void countdownTilesStepDownAndLockedTilesUnlockWhenANeighbourClears() {
        BoardGame b = board();
        b.grid[1][0] = 99;
        b.grid[1][1] = 103;
        clearRowZero(b, 6);
        // Each neighbouring clear lowers 99 by one; from 97 the next clear empties the cell (9)
        // instead of giving 96, while 103 turns into 3 after a single clear.
        assertEquals(98, b.grid[1][0]);
        assertEquals(3, b.grid[1][1]);
        clearRowZero(b, 6);
        assertEquals(97, b.grid[1][0]);
        clearRowZero(b, 6);
        assertEquals(9, b.grid[1][0]);
    }

    @Test
    public void gravityKeepsTheOrderOfAColumn() {
        BoardGame b = board();
        int[] col = {1, 9, 3, 9, 4};
        for (int r = 0; r < 5; r++) {
            b.grid[r][2] = col[r];
        }
        b.applyGravity();
        assertArrayEquals(new int[] {9, 9, 1, 3, 4}, column(b, 2));
    }

    @Test
    public void bonusesForSeveralGroupsARepeatedColourAndAChain() {
        BoardGame several = board();
        for (int c = 0; c < 4; c++) {
            several.grid[0][c] = 6;
            several.grid[4][c] = 6;
        }
        assertEquals(2, several.findMatches());
        several.clearMatches();
        several.playTurn();
        assertEquals(80 + 3 * 80, several.getScore());

        BoardGame repeated = board();
        clearRowZero(repeated, 6);
        repeated.playTurn();
        assertEquals(40, repeated.getScore());
        // A fresh grid replaces the 9s left by the last clear, while the same object keeps the
        // score and the colour of the last turn.
        repeated.grid = board().grid;
        clearRowZero(repeated, 6);
        repeated.playTurn();
        assertEquals(40 + 40 + 40, repeated.getScore());
        // Two groups of the last turn's colour: both bonus bits, streak 1 + 2, and no chain bonus.
        repeated.grid = board().grid;
        for (int c = 0; c < 4; c++) {
            repeated.grid[0][c] = 6;
            repeated.grid[4][c] = 6;
        }
        assertEquals(2, repeated.findMatches());
        repeated.clearMatches();
        repeated.playTurn();
        assertEquals(120 + 80 + 80 * 3 + 3 * 80, repeated.getScore());

        BoardGame chain = board();
        // settled is static, so the finally block resets it even if an assert inside fails, which
        // keeps it from carrying into other tests.
        GameCanvas.settled = true;
        try {
            clearRowZero(chain, 6);
            chain.playTurn();
        } finally {
            GameCanvas.settled = false;
        }
        assertEquals(40 + 2 * 40, chain.getScore());
    }

    @Test
    public void levelBands() throws Exception {
        int[][] bands = {{3000, 1}, {3001, 2}, {8000, 2}, {8001, 3}};
        BoardGame b = new BoardGame();
        for (int[] band : bands) {
            // score and level are reached by reflection; the pairs straddle 3000 and 8000, showing
            // that each edge score still belongs to the lower level.
            field("score").setInt(b, band[0]);
            b.updateLevel();
            assertEquals("score " + band[0], band[1], field("level").getInt(b));
        }
    }

    private static int[] column(BoardGame b, int c) {
        int[] col = new int[5];
        for (int r = 0; r < 5; r++) {
            col[r] = b.grid[r][c];
        }
        return col;
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = BoardGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
