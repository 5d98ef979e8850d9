/*
 * Generates a random crossword layout of w by h cells and extracts its word slots. The constructor
 * resets every cell to a letter cell and calls createGrid, repeating until createGrid accepts a
 * layout. createGrid splits the width into segment lengths, paints rows in blocks through
 * createFirRow and checks the result with checkGrid. Only then do createWordLines and
 * createGridArray run on the final field. The int matrix field and the GridCell matrix allCells
 * are kept in step and both use [row][col] indexing. Word lines hold the same GridCell objects, so
 * a crossing cell belongs to one horizontal and one vertical line.
 */
package com.melteno.wordjigsaw.crossword;

import java.util.Random;
import java.util.Vector;

public class Grid2 {

    /**
     * Values for GridCell.orient; CROSSING marks a cell lying in both a horizontal and a vertical
     * word line.
     */
    static final int HORIZONTAL = 0;
    static final int VERTICAL = 1;
    static final int CROSSING = 2;
    /**
     * Cell types held in field and GridCell.type: empty is a block, inword is a letter cell.
     */
    static final int empty = -1;
    static final int inword = 1;
    /**
     * Horizontal word lines come first, in row-major scan order, then vertical ones in
     * column-major order; a cell's horId or verId is its line's index in this vector.
     */
    private Vector<Vector<GridCell>> allWordLines;
    /**
     * Bounds passed to random, whose upper end is exclusive, so a drawn segment length is 3, 4 or
     * 5.
     */
    final static int MIN_WORD_LENGTH = 3;
    final static int MAX_WORD_LENGTH = 6;
    final static int UNDEF_ORIENT = -1;
    /**
     * Display form of field, built at the end of the constructor: a space for each letter cell and
     * a dash for each block.
     */
    String[][] gridArray;
    int w, h;
    GridCell[][] allCells;
    int[][] field;

    public Grid2(int width, int height) {
        allWordLines = new Vector<Vector<GridCell>>();
        gridArray = new String[height][width];
        w = width;
        h = height;
        field = new int[height][width];
        allCells = new GridCell[height][width];
        for (int row = 0; row < height; row++) {
            field[row] = new int[w];
            allCells[row] = new GridCell[w];
        }
        boolean gridIsReady = false;
        // Each attempt starts from an all-letter board; createGrid returns false on a rejected
        // layout and the loop repaints from scratch.
        while (!gridIsReady) {
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    field[row][col] = inword;
                    GridCell gridCell = new GridCell();
                    gridCell.row = row;
                    gridCell.column = col;
                    gridCell.type = inword;
                    allCells[row][col] = gridCell;
                }
            }
            gridIsReady = createGrid();
        }
        // Word lines are built only after a layout is accepted, because createWordLines appends to
        // allWordLines and would otherwise keep lines from rejected attempts.
        createWordLines();
        createGridArray();
    }

    private void createGridArray() {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                if (field[row][col] == inword) {
                    gridArray[row][col] = " ";
                } else {
                    gridArray[row][col] = "-";
                }
            }
        }
    }

    /**
     * Returns true only when the layout passes both the edge-segment test below and checkGrid.
     */
    boolean createGrid() {
        Vector<Integer> separatorPostions = new Vector<Integer>();
        // Splits the width into segment lengths summing to w. While more than 6 columns remain it
        // draws 3 to 5 and turns a 4 after the first segment into 3; otherwise it takes the
        // remainder, or restarts the split if fewer than 3 columns would be left. For w=7, a first
        // draw of 5 leaves 2 columns and forces a restart, while a first draw of 4 gives [4,3].
        for (int col = 0; col < w; ) {
            int length = 0;
            if (w - col > MAX_WORD_LENGTH) {
                length = random(MIN_WORD_LENGTH, MAX_WORD_LENGTH);
                if (col > 0 && length % 2 == 0) {
                    if (length < MAX_WORD_LENGTH) {
                        length--;
                    } else {
                        length++;
                    }
                }
            } else if (w - col < MIN_WORD_LENGTH) {
                length = 0;
                col = 0;
                separatorPostions.clear();
            } else {
                length = w - col;
            }
            if (length > 0) {
                separatorPostions.add(length);
            }
            col += length;
        }
        boolean oneHorWordAtLeast = true;
        for (int row = 0; row < h; ) {
            // random(3,5) yields 3 or 4 and odd values are bumped, so each block is 4 rows high;
            // when fewer than 3 rows would follow it, the block absorbs the rest, so h=10 gives
            // blocks of 4 and 6 rows.
            int offset = random(MIN_WORD_LENGTH, MIN_WORD_LENGTH + 2);
            if (offset % 2 == 1) {
                offset++;
            }
            if (h - row - offset < MIN_WORD_LENGTH) {
                offset = offset + (h - row - offset);
            }
            // Rows in a block alternate between the plain pattern (shift 0) and the shifted one
            // (shift 1), and the bound checks stop at the block's and the grid's last row.
            for (int newLine = 0; newLine < offset; newLine += 2) {
                if (newLine + row < h) {
                    createFirRow(newLine + row, separatorPostions, 0);
                }
                if (newLine + row + 1 < h && newLine + 1 < offset) {
                    createFirRow(newLine + row + 1, separatorPostions, 1);
                }
            }
            row = row + offset;
            // The layout is rejected when both edge segments, as they stand after this block was
            // painted, have length 3 or less.
            if (separatorPostions.elementAt(0) <= MIN_WORD_LENGTH &&
                    separatorPostions.elementAt(separatorPostions.size() - 1) <= MIN_WORD_LENGTH) {
                oneHorWordAtLeast = false;
            }
            // Moves one column between the first and last segments before the next block, keeping
            // their total: the first grows by one when it is 3 or less, or when the last exceeds 3
            // and the coin toss gives 0; otherwise the first shrinks by one and the last grows.
            int sgn = -1;
            if (separatorPostions.elementAt(0) <= MIN_WORD_LENGTH ||
                    (separatorPostions.elementAt(separatorPostions.size() - 1) > MIN_WORD_LENGTH &&
                            random(0, 2) == 0)) {
                sgn = 1;
            }
            separatorPostions.set(0, separatorPostions.get(0) + sgn);
            separatorPostions.set(separatorPostions.size() - 1, separatorPostions.get(separatorPostions.size() - 1) - sgn);
        }
        if (oneHorWordAtLeast) {
            return checkGrid();
        }
        return oneHorWordAtLeast;
    }

    /**
     * Paints one row from the segment lengths. With shift 0 the odd-indexed segments become
     * alternating block and letter runs and the rest are solid letters. With shift 1 the lengths
     * are first moved (end segments by 1, inner ones by 2, even indices shorter and odd indices
     * longer) and the even-indexed segments alternate. For [4,5,3], shift 0 gives letters in
     * columns 0-3, blocks at 4, 6 and 8, and letters in 9-11; shift 1 uses [3,7,2] and puts blocks
     * at 0, 2 and 10.
     */
    void createFirRow(int row, Vector<Integer> separatorPostions, int shift) {
        Vector<Integer> trueSeparatorPositions;
        if (shift == 1) {
            trueSeparatorPositions = new Vector<Integer>();
            for (int i = 0; i < separatorPostions.size(); i++) {
                int num = 1;
                if (i != 0 && i != separatorPostions.size() - 1) {
                    num++;
                }
                if (i % 2 == 0) {
                    trueSeparatorPositions.add(separatorPostions.elementAt(i) - num);
                } else {
                    trueSeparatorPositions.add(separatorPostions.elementAt(i) + num);
                }
            }
        } else {
            trueSeparatorPositions = separatorPostions;
        }
        int allSep = 0;
        for (int wordNo = 0; wordNo < trueSeparatorPositions.size(); wordNo++) {
            for (int sym = 0; sym < trueSeparatorPositions.elementAt(wordNo); sym++) {
                // An alternating segment normally starts with a block. When it begins at column 0,
                // its length parity picks the phase so that its last cell is a block: odd lengths
                // start with a block, even lengths with a letter.
                if (wordNo % 2 == 1 - shift) {
                    if (allSep == 0) {
                        if (trueSeparatorPositions.elementAt(wordNo) % 2 == 1) {
                            if (sym % 2 == 0) {
                                field[row][allSep + sym] = empty;
                                GridCell gridCell = new GridCell();
                                gridCell.row = row;
                                gridCell.column = allSep + sym;
                                gridCell.type = empty;
                                allCells[row][allSep + sym] = gridCell;
                            } else {
                                field[row][allSep + sym] = inword;
                                GridCell gridCell = new GridCell();
                                gridCell.row = row;
                                gridCell.column = allSep + sym;
                                gridCell.type = inword;
                                allCells[row][allSep + sym] = gridCell;
                            }
                        } else {
                            if (sym % 2 == 1) {
                                field[row][allSep + sym] = empty;
                                GridCell gridCell = new GridCell();
                                gridCell.row = row;
                                gridCell.column = allSep + sym;
                                gridCell.type = empty;
                                allCells[row][allSep + sym] = gridCell;
                            } else {
                                field[row][allSep + sym] = inword;
                                GridCell gridCell = new GridCell();
                                gridCell.row = row;
                                gridCell.column = allSep + sym;
                                gridCell.type = inword;
                                allCells[row][allSep + sym] = gridCell;
                            }
                        }
                    } else {
                        if (sym % 2 == 0) {
                            field[row][allSep + sym] = empty;
                            GridCell gridCell = new GridCell();
                            gridCell.row = row;
                            gridCell.column = allSep + sym;
                            gridCell.type = empty;
                            allCells[row][allSep + sym] = gridCell;
                        } else {
                            field[row][allSep + sym] = inword;
                            GridCell gridCell = new GridCell();
                            gridCell.row = row;
                            gridCell.column = allSep + sym;
                            gridCell.type = inword;
                            allCells[row][allSep + sym] = gridCell;
                        }
                    }
                } else {
                    field[row][allSep + sym] = inword;
                    GridCell gridCell = new GridCell();
                    gridCell.row = row;
                    gridCell.column = allSep + sym;
                    gridCell.type = inword;
                    allCells[row][allSep + sym] = gridCell;
                }
            }
            // allSep becomes the starting column of the next segment.
            allSep += trueSeparatorPositions.elementAt(wordNo);
        }
    }

    /**
     * Rejects the layout if any row or column holds a run of more than 8 consecutive letter cells;
     * each block resets the count.
     */
    boolean checkGrid() {
        for (int row = 0; row < h; row++) {
            int letterNum = 0;
            for (int col = 0; col < w; col++) {
                if (field[row][col] == inword) {
                    letterNum++;
                }
                if (letterNum > 8) {
                    return false;
                }
                if (field[row][col] == empty) {
                    letterNum = 0;
                }
            }
        }
        for (int col = 0; col < w; col++) {
            int letterNum = 0;
            for (int row = 0; row < h; row++) {
                if (field[row][col] == inword) {
                    letterNum++;
                }
                if (letterNum > 8) {
                    return false;
                }
                if (field[row][col] == empty) {
                    letterNum = 0;
                }
            }
        }
        return true;
    }

    /**
     * Collects maximal runs of at least two letter cells, rows first, then columns. The row pass
     * gives every letter cell a fresh GridCell, clearing orient from any earlier state. The column
     * pass reuses cells already tagged HORIZONTAL, turning them CROSSING, and creates fresh ones
     * for the rest. A letter cell that is in no run of two or more keeps UNDEF_ORIENT and gets no
     * line.
     */
    void createWordLines() {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                Vector<GridCell> wordLine = new Vector<GridCell>();
                // The while leaves col on the cell after the run, and the for's increment then
                // skips it; that cell is a block or past the edge, so no letter cell is missed.
                while (col < w && field[row][col] == inword) {
                    GridCell gridCell = new GridCell();
                    gridCell.row = row;
                    gridCell.column = col;
                    gridCell.type = inword;
                    allCells[row][col] = gridCell;
                    wordLine.add(allCells[row][col]);
                    col++;
                }
                if (wordLine.size() > 1) {
                    allWordLines.add(wordLine);
                    for (int i = 0; i < wordLine.size(); i++) {
                        wordLine.elementAt(i).horId = allWordLines.size() - 1;
                        wordLine.elementAt(i).orient = HORIZONTAL;
                    }
                }
            }
        }
        for (int col = 0; col < w; col++) {
            for (int row = 0; row < h; row++) {
                Vector<GridCell> wordLine = new Vector<GridCell>();
                while (row < h && field[row][col] == inword) {
                    // Cells already placed in a horizontal line are kept, so that both lines
                    // reference the same object.
                    if (allCells[row][col].orient == UNDEF_ORIENT) {
                        GridCell gridCell = new GridCell();
                        gridCell.row = row;
                        gridCell.column = col;
                        gridCell.type = inword;
                        allCells[row][col] = gridCell;
                    }
                    wordLine.add(allCells[row][col]);
                    row++;
                }
                if (wordLine.size() > 1) {
                    allWordLines.add(wordLine);
                    for (int i = 0; i < wordLine.size(); i++) {
                        wordLine.elementAt(i).verId = allWordLines.size() - 1;
                        if (wordLine.elementAt(i).orient == HORIZONTAL) {
                            wordLine.elementAt(i).orient = CROSSING;
                        } else {
                            wordLine.elementAt(i).orient = VERTICAL;
                        }
                    }
                }
            }
        }
    }

    Vector<Vector<GridCell>> getWordLines() {
        return allWordLines;
    }

    int getRowsNum() {
        return h;
    }

    int getColsNum() {
        return w;
    }

    /**
     * Returns a value in [down, up) with up excluded, using a new Random on each call.
     */
    private int random(int down, int up) {
        Random r = new Random();
        return r.nextInt(up - down) + down;
    }

    /**
     * Defaults mark an unplaced cell. type = 0 is neither empty nor inword.
     */
    public static class GridCell {
        // type: empty or inword
        int row, column, type, orient, verId, horId;
        public GridCell() {
            row = -1;
            column = -1;
            type = 0;
            orient = UNDEF_ORIENT;
            verId = -1;
            horId = -1;
        }
    }
}
