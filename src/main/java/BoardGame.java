/*
 * Runs a 5x5 tile-matching board in which grid holds the live tiles and scratch is a working copy
 * used for flood fills, records of cleared cells and column scans. findMatches flood-fills scratch
 * to record each connected same-colour group of four or more cells. clearMatches empties those
 * groups in grid and fires the effect of each cleared tile. playTurn drops tiles down, refills the
 * board and scores the groups that findMatches last recorded. The tile codes seen here are 0-6 for
 * plain colours and 9 for empty; 20-26 and 30-36 are coloured special tiles whose colour is the
 * code minus 20 or 30; 97-99 are blocks and 100-106 are locked colours.
 */
import java.util.Random;

public final class BoardGame {

    /**
     * spawnTiles advances it by one modulo 3 on each call and places a special tile only when it
     * is 2, so on every third call.
     */
    private int phase;  // 回合计数相位 0-2

    /**
     * These are the lines rotated by shiftColumn and shiftRow; they are set through setColumn and
     * setRow.
     */
    private int column;
    private int row;

    /**
     * Sized 7: a 5x5 board holds at most six groups of four, and findMatches writes each candidate
     * at index pendingMatches before it knows that it is a group.
     */
    private int[] matchRows = new int[7];  // 消除行
    private int[] matchCols = new int[7];  // 消除列

    int[][] grid = new int[5][5];      // 当前网格
    /**
     * findMatches overwrites it with a copy of grid and then marks visited cells with 9.
     * clearGroup and clearNeighbors write the former code of each emptied cell here, and
     * degradeNeighbors writes 50 where a block is destroyed.
     */
    int[][] scratch = new int[5][5];   // 辅助存储临时数据

    /**
     * Colour, start cell and score of each recorded group, at indices 0 to pendingMatches-1;
     * prevMatchValues keeps the colours from the previous scoring round.
     */
    private int[] matchValues = new int[7];
    private int[] prevMatchValues = new int[7];
    private int[] matchScores = new int[7];
    /**
     * pendingMatches counts groups still to clear and drops to zero in clearMatches, while
     * currentMatches keeps the count for scoring until rollMatches moves it into prevMatches.
     */
    private int pendingMatches = 0;
    private int currentMatches = 0;
    private int prevMatches = 0;   // 上次同时消除的个数
    /**
     * Number of current/previous same-colour pairings counted by processMatches; it is reset to 0
     * when no colour repeats.
     */
    private int streak = 0;        // 连续同色

    private int combo = 0;        // 连击
    /**
     * The first repeated colour seen by processMatches; -1 means none.
     */
    private int comboValue = -1;

    int pickRow;
    int pickCol;
    private int score = 0;
    private int maxFill;

    int[] columnTop = new int[5];   // 每列顶部离格子顶部的行数
    /**
     * Filled by scanColumns: firstFilled is the smallest row index with a counted scratch cell,
     * fillCount is how many such cells there are, and hasGap tells whether an empty run splits
     * them.
     */
    int[] firstFilled = new int[5];
    int[] fillCount = new int[5];
    boolean[] hasGap = new boolean[5];

    /**
     * Running totals from countSpecials, checked against limits in spawnTiles and zeroed by
     * resetCounters.
     */
    private int blockCount = 0;
    private int lockedCount = 0;
    private int clearerCount = 0;   // 消除周围八个棋子
    private int clockCount = 0;   // 进度条减十
    private int level = 1;

    private int gapRow;

    private int bonusFlags = 0;

    private int startRow;
    private int endRow;

    private Random random;
    /**
     * Shared accumulator for countConnected; callers set it to 1 before the top-level call.
     */
    private int groupSize;

    public BoardGame() {
        pendingMatches = 0;
        score = 0;
        currentMatches = 0;
        streak = 0;
        combo = 0;
        comboValue = -1;
        prevMatches = 0;
        level = 1;
        blockCount = 0;
        lockedCount = 0;
        clockCount = 0;
        clearerCount = 0;
        // A single Random serves every draw on the board.
        random = new Random();
    }

    // 生成随机网格
    public final void randomizeGrid() {
        for (int ri = 4; ri >= 0; --ri) {
            for (int ci = 4; ci >= 0; --ci) {
                // The unsigned shift clears the sign bit, so the remainder is 0..6 rather than
                // possibly negative.
                grid[ri][ci] = (random.nextInt() >>> 1) % 7;
            }
        }
    }

    // 复制网格
    public final void copyGridToScratch() {
        for (int ri = 4; ri >= 0; --ri) {
            for (int ci = 4; ci >= 0; --ci) {
                scratch[ri][ci] = grid[ri][ci];
            }
        }
    }

    /**
     * Rotates the row chosen by setRow by one cell: dir 2 moves each tile one column left and
     * wraps column 0 to column 4, and any other value moves right and wraps column 4 to 0.
     * Example: [0,1,2,3,4] with dir 2 becomes [1,2,3,4,0].
     */
    public final void shiftRow(int dir) {
        if (dir == 2) {
            int tmp = grid[row][0];
            for (int ci = 0; ci < 4; ci++) {
                grid[row][ci] = grid[row][ci + 1];
            }
            grid[row][4] = tmp;
        } else {
            int tmp = grid[row][4];
            for (int ci = 4; ci >= 1; --ci) {
                grid[row][ci] = grid[row][ci - 1];
            }
            grid[row][0] = tmp;
        }
    }

    /**
     * dir 1 moves each tile up and wraps row 0 to row 4; any other value moves down and wraps row
     * 4 to 0.
     */
    public final void shiftColumn(int dir) {
        if (dir == 1) {
            int tmp = grid[0][column];
            for (int ri = 0; ri < 4; ri++) {
                grid[ri][column] = grid[ri + 1][column];
            }
            grid[4][column] = tmp;
        } else {
            int tmp = grid[4][column];
            for (int ri = 4; ri >= 1; --ri) {
                grid[ri][column] = grid[ri - 1][column];
            }
            grid[0][column] = tmp;
        }
    }

    /**
     * Copies the colours of the groups just scored into prevMatchValues so the next processMatches
     * can compare against them, then zeroes currentMatches.
     */
    public final void rollMatches() {
        prevMatches = currentMatches;
        currentMatches = 0;
        for (int i = prevMatches - 1; i >= 0; --i) {
            prevMatchValues[i] = matchValues[i];

        }
    }

    /**
     * Works on scratch so the fill can mark visited cells with 9 without touching grid. Because
     * countConnected marks a whole group, later scan steps skip the group's other cells, so each
     * group is recorded once, at its first cell met when scanning back from row 4, column 4. New
     * groups are appended after any still pending.
     */
    public final int findMatches() {
        copyGridToScratch();
        // 标记花色
        for (int ri = 4; ri >= 0; --ri) {
            for (int ci = 4; ci >= 0; --ci) {
                if (scratch[ri][ci] >= 0 && scratch[ri][ci] <= 6) {
                    groupSize = 1;
                    // The candidate is written at index pendingMatches and kept only by
                    // incrementing that index when it reaches four cells; a smaller group is
                    // overwritten by the next candidate.
                    matchValues[pendingMatches] = scratch[ri][ci];
                    matchRows[pendingMatches] = ri;
                    matchCols[pendingMatches] = ci;
                    matchScores[pendingMatches] = countConnected(ri, ci, scratch[ri][ci]);
                    if (matchScores[pendingMatches] >= 4) {
                        pendingMatches++;
                    }
                } else {
                    // Blocks and locked tiles become 9 in scratch, so the scan treats them like
                    // visited cells.
                    if (scratch[ri][ci] > 96) {
                        scratch[ri][ci] = 9;
                    } else {
                        if (scratch[ri][ci] > 19 && scratch[ri][ci] < 27) {
                            groupSize = 1;
                            // A clearer's colour is its code minus 20, so for example 23 joins a
                            // group of plain 3s.
                            matchValues[pendingMatches] = scratch[ri][ci] - 20;
                            matchRows[pendingMatches] = ri;
                            matchCols[pendingMatches] = ci;
                            matchScores[pendingMatches] = countConnected(ri, ci, scratch[ri][ci] - 20);
                            if (matchScores[pendingMatches] >= 4) {
                                // A clearer group scores its size plus the non-empty cells around
                                // the clearer in grid. Example: a group of 4 whose clearer sits in
                                // a corner with three full neighbours scores 7.
                                matchScores[pendingMatches] += countOpenNeighbors(ri, ci);
                                pendingMatches++;
                            }
                        } else if (scratch[ri][ci] > 29 && scratch[ri][ci] < 37) {
                            groupSize = 1;
                            matchValues[pendingMatches] = scratch[ri][ci] - 30;
                            matchRows[pendingMatches] = ri;
                            matchCols[pendingMatches] = ci;
                            matchScores[pendingMatches] = countConnected(ri, ci, scratch[ri][ci] - 30);
                            if (matchScores[pendingMatches] >= 4) {
                                pendingMatches++;
                            }
                        }
                    }
                }
            }
        }

        currentMatches = pendingMatches;
        return pendingMatches;
    }

    public final void pickRandomPosition() {

        // Each coordinate is 0..4; nothing here checks what the chosen cell holds.
        pickRow = (random.nextInt() >>> 1) % 5;
        pickCol = (random.nextInt() >>> 1) % 5;
    }

    /**
     * Depth-first fill on scratch that marks the current cell 9. For each neighbour whose code is
     * the colour, or the colour plus 20 or 30, it adds one to groupSize before recursing, so a
     * cell already reached by another path reads 9 and is not counted again. Only the top-level
     * return is used. Example: an L of four 5s gives 1 + 3 = 4.
     */
    public final int countConnected(int ri, int ci, int value) {
        scratch[ri][ci] = 9;
        if (ri > 0
                && (scratch[ri - 1][ci] == value
                || scratch[ri - 1][ci] - 20 == value
                || scratch[ri - 1][ci] - 30 == value)) {
            groupSize++;
            countConnected(ri - 1, ci, value);
        }
        if (ci > 0
                && (scratch[ri][ci - 1] == value
                || scratch[ri][ci - 1] - 20 == value
                || scratch[ri][ci - 1] - 30 == value)) {
            groupSize++;
            countConnected(ri, ci - 1, value);
        }
        if (ri < 4
                && (scratch[ri + 1][ci] == value
                || scratch[ri + 1][ci] - 20 == value
                || scratch[ri + 1][ci] - 30 == value)) {
            groupSize++;
            countConnected(ri + 1, ci, value);
        }
        if (ci < 4
                && (scratch[ri][ci + 1] == value
                || scratch[ri][ci + 1] - 20 == value
                || scratch[ri][ci + 1] - 30 == value)) {
            groupSize++;
            countConnected(ri, ci + 1, value);
        }
        return groupSize;
    }

    /**
     * Clears the recorded groups in reverse order; a group whose start cell an earlier clearer
     * emptied still clears the rest of its cells joined to that cell.
     */
    public final void clearMatches() {

        System.out.println("count = " + pendingMatches);
        int value, ri, ci;
        while (pendingMatches > 0) {
            pendingMatches--;
            ri = matchRows[pendingMatches];
            ci = matchCols[pendingMatches];
            // The colour recorded by findMatches, as the start cell may be empty by now.
            value = matchValues[pendingMatches];
            // A start cell that is still a clearer or clock tile supplies its colour directly.
            if (grid[ri][ci] > 19 && grid[ri][ci] < 27) {
                value = grid[ri][ci] - 20;
            } else if (grid[ri][ci] > 29 && grid[ri][ci] < 37) {
                value = grid[ri][ci] - 30;
            }
            clearGroup(ri, ci, value);
        }
        System.out.println();
    }

    /**
     * Drops tiles, refills the empty cells, then scores. When GameCanvas.settled is set, bit 2 of
     * bonusFlags is set and combo grows by one; otherwise combo restarts at 0. Assigning 4
     * replaces any earlier flags.
     */
    public final void playTurn() {
        applyGravity();
        spawnTiles();
        if (GameCanvas.settled) {
            bonusFlags = 4;
            combo++;
        } else {
            combo = 0;
        }
        processMatches();
    }

    /**
     * Empties the cell in grid before recursing, so the fill cannot revisit it, and keeps the
     * former code in scratch. Each cell's effect fires only after every matching neighbour reached
     * from it has been cleared, so a clearer's blast or a block's wear acts on a board where that
     * part of the group is already gone.
     */
    public final void clearGroup(int ri, int ci, int value) {
        int original = grid[ri][ci];

        scratch[ri][ci] = grid[ri][ci];
        grid[ri][ci] = 9;
        //上
        if (ri > 0 && (grid[ri - 1][ci] == value || grid[ri - 1][ci] - 20 == value || grid[ri - 1][ci] - 30 == value)) {
            clearGroup(ri - 1, ci, value);//上
        }
        //左
        if (ci > 0 && (grid[ri][ci - 1] == value || grid[ri][ci - 1] - 20 == value || grid[ri][ci - 1] - 30 == value)) {
            clearGroup(ri, ci - 1, value);//左
        }
        //下
        if (ri < 4 && (grid[ri + 1][ci] == value || grid[ri + 1][ci] - 20 == value || grid[ri + 1][ci] - 30 == value)) {
            clearGroup(ri + 1, ci, value);//下
        }
        //右
        if (ci < 4 && (grid[ri][ci + 1] == value || grid[ri][ci + 1] - 20 == value || grid[ri][ci + 1] - 30 == value)) {
            clearGroup(ri, ci + 1, value);//右
        }

        applyEffect(ri, ci, original);

    }

    /**
     * Chooses by the former code of the cell: 30-36 lowers progress, 20-26 empties all eight
     * neighbours, and any other code wears down the adjacent blocks.
     */
    public final void applyEffect(int ri, int ci, int kind) {
        if (kind > 29 && kind < 37) {
            applyClockEffect();
        } else {
            if (kind > 19 && kind < 27) {
                clearNeighbors(ri, ci);
            } else {
                degradeNeighbors(ri, ci);
            }
        }
    }

    //消除成效
    public final void applyClockEffect() {
        System.out.println("Set Zhong");
        // Takes 10 off GameCanvas.progress without going below 0, so 25 becomes 15 and 7 becomes
        // 0.
        if (GameCanvas.progress >= 10) {
            GameCanvas.progress -= 10;
        } else {
            GameCanvas.progress = 0;
        }
    }

    /**
     * Counts non-empty cells among up to eight neighbours in grid and skips those off the board,
     * so a corner cell has at most three and an edge cell at most five.
     */
    public final int countOpenNeighbors(int ri, int ci) {
        int cnt = 0;
        int hasUp = (ri > 0) ? 1 : 0;
        int hasDown = (ri < 4) ? 1 : 0;
        int hasLeft = (ci > 0) ? 1 : 0;
        int hasRight = (ci < 4) ? 1 : 0;
        if (hasUp == 1 && grid[ri - 1][ci] != 9) {
            cnt++;
        }
        if (hasLeft == 1 && grid[ri][ci - 1] != 9) {
            cnt++;
        }
        if (hasDown == 1 && grid[ri + 1][ci] != 9) {
            cnt++;
        }
        if (hasRight == 1 && grid[ri][ci + 1] != 9) {
            cnt++;
        }
        if (hasUp == 1 && hasLeft == 1 && grid[ri - 1][ci - 1] != 9) {
            cnt++;
        }
        if (hasDown == 1 && hasRight == 1 && grid[ri + 1][ci + 1] != 9) {
            cnt++;
        }
        if (hasUp == 1 && hasRight == 1 && grid[ri - 1][ci + 1] != 9) {
            cnt++;
        }
        if (hasDown == 1 && hasLeft == 1 && grid[ri + 1][ci - 1] != 9) {
            cnt++;
        }
        return cnt;
    }

    /**
     * Empties each non-empty neighbour in all eight directions after saving its code in scratch.
     * Blocks and locked tiles are removed the same way, and emptied cells fire no effect of their
     * own.
     */
    public final void clearNeighbors(int ri, int ci) {
        int hasUp = (ri > 0) ? 1 : 0;
        int hasDown = (ri < 4) ? 1 : 0;
        int hasLeft = (ci > 0) ? 1 : 0;
        int hasRight = (ci < 4) ? 1 : 0;
        if (hasUp == 1 && grid[ri - 1][ci] != 9) {
            scratch[ri - 1][ci] = grid[ri - 1][ci];
            grid[ri - 1][ci] = 9;
        }
        if (hasLeft == 1 && grid[ri][ci - 1] != 9) {
            scratch[ri][ci - 1] = grid[ri][ci - 1];
            grid[ri][ci - 1] = 9;
        }
        if (hasDown == 1 && grid[ri + 1][ci] != 9) {
            scratch[ri + 1][ci] = grid[ri + 1][ci];
            grid[ri + 1][ci] = 9;
        }
        if (hasRight == 1 && grid[ri][ci + 1] != 9) {
            scratch[ri][ci + 1] = grid[ri][ci + 1];
            grid[ri][ci + 1] = 9;
        }
        if (hasUp == 1 && hasLeft == 1 && grid[ri - 1][ci - 1] != 9) {
            scratch[ri - 1][ci - 1] = grid[ri - 1][ci - 1];
            grid[ri - 1][ci - 1] = 9;
        }
        if (hasDown == 1 && hasRight == 1 && grid[ri + 1][ci + 1] != 9) {
            scratch[ri + 1][ci + 1] = grid[ri + 1][ci + 1];
            grid[ri + 1][ci + 1] = 9;
        }
        if (hasUp == 1 && hasRight == 1 && grid[ri - 1][ci + 1] != 9) {
            scratch[ri - 1][ci + 1] = grid[ri - 1][ci + 1];
            grid[ri - 1][ci + 1] = 9;
        }
        if (hasDown == 1 && hasLeft == 1 && grid[ri + 1][ci - 1] != 9) {
            scratch[ri + 1][ci - 1] = grid[ri + 1][ci - 1];
            grid[ri + 1][ci - 1] = 9;
        }
    }

    /**
     * Wears down only the four orthogonal neighbours: 99 becomes 98, 98 becomes 97, 97 is removed
     * with 50 left in scratch, and a locked 100-106 becomes its plain colour 0-6. A block next to
     * two cleared cells of one group steps down twice.
     */
    public final void degradeNeighbors(int ri, int ci) {
        if (ri > 0 && grid[ri - 1][ci] >= 97 && grid[ri - 1][ci] < 107) {
            if (grid[ri - 1][ci] == 97) {
                grid[ri - 1][ci] = 9;
                scratch[ri - 1][ci] = 50;
            } else {
                if (grid[ri - 1][ci] == 98) {
                    grid[ri - 1][ci] = 97;
                } else {
                    if (grid[ri - 1][ci] == 99) {
                        grid[ri - 1][ci] = 98;
                    } else if (grid[ri - 1][ci] > 99) {
                        grid[ri - 1][ci] = grid[ri - 1][ci] - 100;
                    }

                }
            }
        }
        if (ci > 0 && grid[ri][ci - 1] >= 97 && grid[ri][ci - 1] < 107) {
            if (grid[ri][ci - 1] == 97) {
                grid[ri][ci - 1] = 9;
                scratch[ri][ci - 1] = 50;
            } else {
                if (grid[ri][ci - 1] == 98) {
                    grid[ri][ci - 1] = 97;
                } else if (grid[ri][ci - 1] == 99) {
                    grid[ri][ci - 1] = 98;
                } else if (grid[ri][ci - 1] > 99) {
                    grid[ri][ci - 1] = grid[ri][ci - 1] - 100;
                }

            }
        }
        if (ri < 4 && grid[ri + 1][ci] >= 97 && grid[ri + 1][ci] < 107) {
            if (grid[ri + 1][ci] == 97) {
                grid[ri + 1][ci] = 9;
                scratch[ri + 1][ci] = 50;
            } else {
                if (grid[ri + 1][ci] == 98) {
                    grid[ri + 1][ci] = 97;
                } else {
                    if (grid[ri + 1][ci] == 99) {
                        grid[ri + 1][ci] = 98;
                    } else if (grid[ri + 1][ci] > 99) {
                        grid[ri + 1][ci] = grid[ri + 1][ci] - 100;
                    }

                }
            }
        }
        // The returns here only end the method, as this is the last direction checked.
        if (ci < 4 && grid[ri][ci + 1] >= 97 && grid[ri][ci + 1] < 107) {
            if (grid[ri][ci + 1] == 97) {
                grid[ri][ci + 1] = 9;
                scratch[ri][ci + 1] = 50;
                return;
            }
            if (grid[ri][ci + 1] == 98) {
                grid[ri][ci + 1] = 97;
                return;
            }
            if (grid[ri][ci + 1] == 99) {
                grid[ri][ci + 1] = 98;
                return;
            }
            if (grid[ri][ci + 1] > 99) {
                grid[ri][ci + 1] = grid[ri][ci + 1] - 100;
                return;
            }
            return;
        }
    }

    /**
     * Compacts each column downward. ri is the next row to fill from the bottom, so tiles keep
     * their order and every row above them becomes 9. Example: rows 0 to 4 holding [1,9,2,9,3]
     * become [9,9,1,2,3].
     */
    public final void applyGravity() {
        for (int ci = 4; ci >= 0; --ci) {
            int ri = 4;
            for (int sr = 4; sr >= 0; --sr) {
                if (this.grid[sr][ci] != 9) {
                    this.grid[ri--][ci] = this.grid[sr][ci];
                }
            }
            while (ri >= 0) {
                this.grid[ri--][ci] = 9;
            }
        }
    }


    /**
     * A score of exactly 3000 is still level 1, 3001 to 8000 is level 2, and anything above 8000
     * is level 3.
     */
    public final void updateLevel() {
        if (score <= 3000) {
            level = 1;
        } else if (score > 3000 && score <= 8000) {
            level = 2;
        } else {
            level = 3;
        }
    }

    /**
     * Adds to the running totals without zeroing them, so resetCounters must follow before the
     * next count. The clearer and clock ranges here run up to 29 and 39, and a 97 is not counted
     * as a block.
     */
    public final void countSpecials() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (grid[i][j] > 19 && grid[i][j] < 30) {
                    clearerCount++;
                }
                if (grid[i][j] > 29 && grid[i][j] < 40) {
                    clockCount++;
                }
                if (grid[i][j] > 99) {
                    lockedCount++;
                }
                if (grid[i][j] == 98 || grid[i][j] == 99) {
                    blockCount++;
                }
            }
        }
    }

    public final void resetCounters() {
        blockCount = 0;
        lockedCount = 0;
        clockCount = 0;
        clearerCount = 0;
    }

    /**
     * On phase 2 it puts one special tile on a random empty cell. On every call it then fills each
     * empty cell with a random colour 0-6; in playTurn this runs after applyGravity, so the empty
     * cells sit at the tops of columns.
     */
    public final void spawnTiles() {
        if (this.phase == 2) {
            int ri, ci;

            updateLevel();
            countSpecials();
            // found stays true until some kind has been placed.
            boolean found = true;
            // Redraws until the chosen cell is empty, so at least one 9 must be on the board when
            // phase is 2.
            do {
                ri = (random.nextInt() >>> 1) % 5;
                ci = (random.nextInt() >>> 1) % 5;
            } while (grid[ri][ci] != 9);
            // Draws a kind 0-3 and retries until its limit allows it. Locked tiles are allowed
            // while fewer than 2 exist (level 1) or fewer than 4 (levels 2 and 3). A clearer or a
            // clock is allowed only when none exists. A 99 block is allowed while fewer than the
            // level number exist.
            do {
                switch ((random.nextInt() >>> 1) % 4) {
                    case 0: {
                        if ((level == 1 && lockedCount < 2) || (level == 2 && lockedCount < 4) || (level == 3 && lockedCount < 4)) {
                            grid[ri][ci] = 100 + (random.nextInt() >>> 1) % 7;
                            found = false;
                        }
                        break;
                    }
                    case 1: {
                        if (clearerCount == 0) {
                            grid[ri][ci] = 20 + (random.nextInt() >>> 1) % 7;//新生成的能消除周围八格的棋子
                            found = false;
                        }
                        break;
                    }
                    case 2: {
                        if (clockCount == 0) {
                            grid[ri][ci] = 30 + (random.nextInt() >>> 1) % 7;
                            found = false;
                        }
                        break;
                    }
                    case 3: {
                        if ((level == 1 && blockCount < 1) || (level == 2 && blockCount < 2) || (level == 3 && blockCount < 3)) {
                            grid[ri][ci] = 99;
                            found = false;
                        }
                        break;
                    }
                }
            } while (found);
            resetCounters();//bomb的刷新
        }
        this.phase = (this.phase + 1) % 3;

        // Only cells still holding 9 are filled, so the special tile placed above stays.
        for (int ri = 4; ri >= 0; --ri) {
            for (int ci = 4; ci >= 0; --ci) {
                if (grid[ri][ci] == 9) {
                    grid[ri][ci] = (random.nextInt() >>> 1) % 7;
                }
            }
        }
    }

    /**
     * Uses the groups from the last findMatches. More than one group adds bit 1. Each pairing of a
     * current group with a previous group of the same colour sets bit 0 and adds one to streak;
     * for example, current colours {2,5} against previous {2,2} add 2.
     */
    public final void processMatches() {
        boolean continueMark = false;

        if (currentMatches > 1) {
            System.out.println("count>0");
            bonusFlags += 2; // 附加分数标志
        }

        for (int mi = 0; mi < currentMatches; ++mi) {
            for (int pi = 0; pi < prevMatches; ++pi) {
                if (prevMatchValues[pi] == matchValues[mi]) {
                    System.out.println("countOther == 0");
                    bonusFlags |= 1; // 附加分数标志

                    // comboValue is set only while it is -1; a repeat of another colour leaves it
                    // unchanged but still counts toward streak.
                    if (comboValue == -1 || comboValue == matchValues[mi]) { //为-1或相同才可以判断为持续同一种花色
                        if (comboValue == -1) {
                            comboValue = matchValues[mi];
                        }
                    }
                    continueMark = true;
                    streak++;
                }
            }
        }
        System.out.println("continueMark  " + comboValue);
        if (!continueMark) {
            comboValue = -1;
            streak = 0;
        }

        calculateScore();
    }

    /**
     * The base is 10 per recorded group score. Bit 0 adds base times streak, bit 1 adds base times
     * (1 + number of groups), and bit 2 adds base times (combo + 1). Example: groups scoring 4 and
     * 5 give a base of 90, and with only bit 1 set they add 90 + 3 x 90 = 360.
     */
    public final void calculateScore() {
        int total = 0;
        for (int mi = 0; mi < currentMatches; ++mi) {
            total += 10 * matchScores[mi];
        }
        score += total;
        System.out.println("分数");
        if (((bonusFlags >> 0) & 1) == 1) {
            System.out.println("连续同种");
            score += total * streak;
        }
        if (((bonusFlags >> 1) & 1) == 1) {
            System.out.println("同时出现");
            score += (1 + currentMatches) * total;
        }
        if (((bonusFlags >> 2) & 1) == 1) {
            score += (combo + 1) * total;
        }
        System.out.println("score  " + score);
        bonusFlags = 0;
        rollMatches();
    }

    /**
     * Walks up column ci of scratch from above columnTop[ci]. The first loop passes a run of 9 or
     * 50 cells, with endRow ending at the highest of them. The second loop passes the filled cells
     * above that run and stops on the next 9 or 50, which becomes gapRow. Example: top 4, rows 3
     * and 2 empty, row 1 filled and row 0 empty give endRow 2, gapRow 0 and columnTop 4 - (2 - 0 -
     * 1) = 3.
     */
    public final void updateColumnTop(int ci) {//记录某一列的起点和终点
        int top = columnTop[ci];
        int pos;
        pos = top;
        endRow = top;
        startRow = endRow;
        while (scratch[--pos][ci] == 9 || scratch[pos][ci] == 50) {
            endRow = pos;
        }
        while (scratch[--pos][ci] != 9 && scratch[pos][ci] != 50) {
        }
        gapRow = pos;
        columnTop[ci] = startRow - (endRow - pos - 1);
    }

    public final void clearGapFlags() {
        for (int ci = 4; ci >= 0; --ci) {
            hasGap[ci] = false;
        }
    }

    public final void clearScratch() {
        for (int ri = 4; ri >= 0; --ri) {
            for (int ci = 4; ci >= 0; --ci) {
                scratch[ri][ci] = 0;
            }
        }
    }

    /**
     * For each column it counts scratch cells that are neither 9 nor 50. columnTop gets the lowest
     * such row, firstFilled the highest, and hasGap is set when a counted cell lies more than one
     * row above the one counted before it. Example: counted rows 4 and 2 give columnTop 4,
     * firstFilled 2 and hasGap true.
     */
    public final void scanColumns() {
        boolean gapFound;
        clearGapFlags();
        for (int ci = 4; ci >= 0; --ci) {
            int topRi = -1;
            gapFound = false;
            int count = 0;
            for (int ri = 4; ri >= 0; --ri) {
                if (scratch[ri][ci] != 9 && scratch[ri][ci] != 50) {
                    ++count;
                    if (!gapFound) {
                        columnTop[ci] = ri;
                        firstFilled[ci] = columnTop[ci];
                        gapFound = true;
                    } else {
                        firstFilled[ci] = ri;
                    }
                    if ((topRi != -1) && (topRi - ri > 1)) {
                        hasGap[ci] = true;
                    } else topRi = ri;
                }
            }
            fillCount[ci] = count;

        }
    }

    public final void computeMaxFill() {
        maxFill = fillCount[0];
        // The loop covers columns 4 down to 1 after starting from column 0, so all five columns
        // are compared.
        for (int ci = 4; ci > 0; --ci) {
            if (maxFill < fillCount[ci]) {
                maxFill = fillCount[ci];
            }
        }
    }

    public final int getScore() {
        return score;
    }

    public final int getGapRow() {
        return gapRow;
    }

    public final int getMaxFill() {
        return maxFill;
    }

    public final int getStartRow() {
        return startRow;
    }

    public final int getEndRow() {
        return endRow;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    public final void setRow(int row) {
        this.row = row;
    }
}
