/*
 * Lays out one block of the playing field as a sectionNumOfRows by sectionNumOfColumns grid of
 * Cell views and holds the CwFragment placed on it. setFragment copies a fragment's letters, empty
 * flags and colours into the cells in row-major order, and clearFragment resets them. The
 * constructor draws thick lines on the top row and left column; setSectionRowEnd and
 * setSectionColumnEnd add the right and bottom edges. getString reads the letters back, and the
 * mark methods recolour all text while keeping the incorrect and hinted flags in step.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.widget.LinearLayout;

import com.melteno.wordjigsaw.figures.CwFragment;
import com.melteno.wordjigsaw.settings.GameSettings;

public class FieldSection extends LinearLayout{

    private final Cell[][] cells;
    private final Context context;

    private CwFragment fragment;

    private final int width;
    /**
     * Integer division: a width of 100 with 3 columns gives 33 px cells and leaves 1 px unused.
     */
    private final int cellSize;

    /**
     * Colour of the thick lines that outline the section, taken from the element background
     * resource.
     */
    int LINE_COLOR;

    private int sectionId;
    /**
     * Set by markIncorrect and markHinted and cleared together by unmark.
     */
    boolean bIncorrect;
    boolean bHinted;

    public FieldSection(Context context, int width) {
        super(context);

        this.context = context;
        this.width = width;
        this.cellSize = width / GameSettings.sectionNumOfColumns;

        LINE_COLOR = getResources().getColor(R.color.elementBackground);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Rows are the first index and columns the second, for the cell array and for the fragment
        // indexes.
        cells = new Cell[GameSettings.sectionNumOfRows][GameSettings.sectionNumOfColumns];

        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            LinearLayout llLine = new LinearLayout(context);
            llLine.setOrientation(LinearLayout.HORIZONTAL);
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j] = new Cell(context);
                cells[i][j].setCellSize(cellSize);

                // Only edge cells get thick sides, so the section border is thick while inner
                // lines stay at width 1.
                if(i == 0)
                    cells[i][j].setTopLineColor(LINE_COLOR);
                if(j == 0)
                    cells[i][j].setLeftLineColor(LINE_COLOR);

                llLine.addView(cells[i][j]);
            }

            ll.addView(llLine);
        }

        this.addView(ll);
    }

    public void setText(String message){
        // Puts the same string in every cell.
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].setLetter(message);
            }
        }
    }

    public void setCellsBackgroundColor(int color){
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++) {
                cells[i][j].setBackgroundColor(color);
            }
        }
    }

    public void setFragment(CwFragment fragment) {

        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                // Fragment cells are read row-major: with 3 columns, row 1, column 2 maps to index
                // 1*3+2 = 5.
                cells[i][j].setLetter(fragment.getFigureCell(i * GameSettings.sectionNumOfColumns + j).getCell().getLetter());
                cells[i][j].setEmpty(fragment.getFigureCell(i * GameSettings.sectionNumOfColumns + j).getCell().isEmpty());
                cells[i][j].setBackgroundColor(fragment.getFigureCell(i * GameSettings.sectionNumOfColumns + j).getCell().getBackgroundColor());
            }
        }

        this.fragment = fragment;
    }

    public void clearFragment(){
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                // Resets the letter, the empty flag and the fill colour; the fill reset does not
                // redraw by itself, but setLetter above already invalidates the cell.
                cells[i][j].setLetter("");
                cells[i][j].setEmpty(false);
                cells[i][j].clearBackgroundColor();
            }
        }
        this.fragment = null;
    }

    public void setHighlight(boolean highlight){
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].setHighlighted(highlight);
            }
        }
    }

    public CwFragment getFragment() {
        return fragment;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setSectionRowEnd(){
        // Thickens the right side of the last column and sets rowEnd, because Cell draws the right
        // edge only when that flag is set.
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            cells[i][GameSettings.sectionNumOfColumns - 1].setRightLineColor(LINE_COLOR);
            cells[i][GameSettings.sectionNumOfColumns - 1].setCellRowEnd();
        }
    }

    public void setSectionColumnEnd(){
        // Same for the bottom row: thick bottom line plus colEnd, so Cell draws its bottom edge.
        for (int i = 0; i < GameSettings.sectionNumOfColumns; i++){
            cells[GameSettings.sectionNumOfRows - 1][i].setBottomLineColor(LINE_COLOR);
            cells[GameSettings.sectionNumOfRows - 1][i].setCellColumnEnd();
        }
    }

    public String getString(){
        // Reads cells row-major and writes EMPTY_CELL_LETTER for cells flagged empty; other cells
        // add their letter, so a cell with no letter adds nothing and shortens the string.
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                String cellCharAt = cells[i][j].getLetter();
                boolean isInitEmpty = cells[i][j].isEmpty();
                if(isInitEmpty) {
                    sb.append(Cell.EMPTY_CELL_LETTER);
                }  else {
                    sb.append(cellCharAt);
                }
            }
        }

        return sb.toString();
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void markIncorrect(){
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].setTextColor(getResources().getColor(R.color.cellTextIncorrect));
                // Cell.setTextColor does not redraw, so each cell is invalidated here.
                cells[i][j].invalidate();
            }
        }
        bIncorrect = true;
    }

    public void unmark(){
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].setTextColor(getResources().getColor(R.color.cellText));
                cells[i][j].invalidate();
            }
        }

        // Clears both flags, so after unmark the section counts as neither incorrect nor hinted.
        bIncorrect = false;
        bHinted = false;
    }

    public void markHinted(){
        for (int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for (int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].setTextColor(getResources().getColor(R.color.cellTextHinted));
                cells[i][j].invalidate();
            }
        }
        bHinted = true;
    }

    public boolean isIncorrect() {
        return bIncorrect;
    }

    public boolean isHinted(){
        return bHinted;
    }
}
