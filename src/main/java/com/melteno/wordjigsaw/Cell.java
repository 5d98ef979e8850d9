/*
 * Draws one square grid cell as a custom view. The view shows a fill colour, or the highlight
 * colour, or a drawable background, plus border lines and an upper-cased letter. The size is fixed
 * by setCellSize and reported unchanged from onMeasure. Each side keeps its own colour and width
 * apart from lineColor, and the side setters switch a side to the thick width. onDraw always
 * paints the top and left edges but paints the right and bottom edges only after setCellRowEnd or
 * setCellColumnEnd, so cells in a row or column share the lines drawn by their neighbours.
 * getCellString and the JSON constructors round-trip the line colour, background colour, fixed
 * flag and letter.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class Cell extends View {

    protected float cellWidth = 50;
    protected float cellHeight = 50;
    Paint pLetter = new Paint();
    int lineColor;
    int bgColor;
    int idBackground = -1; //0 value is considered as resource. -1 is considered as "background is not activated"
    Drawable background;

    /**
     * Stroke width that the side setters apply; sides not set that way stay at width 1.
     */
    int THICK = 5;
    /**
     * init sets all four side colours to lineColor, and onDraw copies each side's colour and width
     * into its own paint.
     */
    int lineColorTop, lineThickTop = 1;
    int lineColorBottom, lineThickBottom = 1;
    int lineColorLeft, lineThickLeft = 1;
    int lineColorRight, lineThickRight = 1;
    Paint pLineTop = new Paint();
    Paint pLineBottom = new Paint();
    Paint pLineLeft = new Paint();
    Paint pLineRight = new Paint();

    static final String LINE_COLOR = "lineColor";
    static final String BG_COLOR = "bgColor";
    static final String FIXED = "fixed";
    static final String LETTER = "letter";
    static final String ID_BACKGROUND = "idBackground";
    public static final String EMPTY_CELL_LETTER = "-";

    int bgHighlightedColor = Color.YELLOW;
    int textColor = Color.BLACK;

    boolean fixed = false;
    /**
     * An empty string means no letter, as haveLetter checks; onDraw draws it upper-cased.
     */
    private String letter = "";

    /**
     * These flags decide whether onDraw paints the right and bottom edges, which other cells do
     * not draw for themselves.
     */
    protected boolean rowEnd = false;
    protected boolean colEnd = false;

    protected boolean highlighted = false;

    /**
     * Kept apart from the letter: FieldSection.getString writes EMPTY_CELL_LETTER for a cell
     * flagged this way, whatever its letter is.
     */
    private boolean bEmpty = false;

    public Cell(Context context) {
        super(context);
        // Takes the line and fill colours from the app's colour resources and leaves the
        // background image off (-1).
        init(getResources().getColor(R.color.cellLine), getResources().getColor(R.color.cellBackground), -1);
    }

    public Cell(Context context, int lineColor, int bgColor) {
        super(context);
        init(lineColor, bgColor, -1);
    }

    public Cell(Context context, int lineColor, int bgColor, int idBackground) {
        super(context);
        init(lineColor, bgColor, idBackground);
    }

    /**
     * These constructors call init with the colours read, so every side takes the line colour. If
     * a key is missing, the fields read before it keep their new values and the rest keep their
     * defaults.
     */
    public Cell(Context context, JSONObject jCell) {
        super(context);
        try {
            this.lineColor = jCell.getInt(LINE_COLOR);
            this.bgColor = jCell.getInt(BG_COLOR);
            this.fixed = jCell.getBoolean(FIXED);
            this.letter = jCell.getString(LETTER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init(lineColor, bgColor, this.idBackground);
    }

    public Cell(Context context, JSONObject jCell, int idBackground) {
        super(context);
        try {
            // idBackground is assigned before the JSON reads, so it keeps the caller's value even
            // when a missing key stops the reads early.
            this.idBackground = idBackground;
            this.lineColor = jCell.getInt(LINE_COLOR);
            this.bgColor = jCell.getInt(BG_COLOR);
            this.fixed = jCell.getBoolean(FIXED);
            this.letter = jCell.getString(LETTER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init(lineColor, bgColor, this.idBackground);
    }

    void init(int lineColor, int bgColor, int idBackground) {
        // Resets all four side colours to the single line colour and loads the text colour from
        // resources; side widths are left alone, so thick sides set earlier stay thick.
        this.idBackground = idBackground;

        this.lineColor = lineColor;

        this.lineColorTop = lineColor;
        this.lineColorBottom = lineColor;
        this.lineColorLeft = lineColor;
        this.lineColorRight = lineColor;

        this.bgColor = bgColor;

        this.textColor = getResources().getColor(R.color.cellText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always asks for exactly cellWidth by cellHeight, truncated
        // to whole pixels.
        setMeasuredDimension((int)cellWidth, (int)cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only this branch fills the colour and configures the line paints; with an image, the
        // paints keep whatever colour and width they last had.
        if(idBackground == -1) {
            //если фоновое изображение не подключено - отрисовываем ячейку заданным цветом
            if(highlighted)
                canvas.drawColor(bgHighlightedColor);
            else
                canvas.drawColor(this.bgColor);

            //setup lines - color and thickness
            this.pLineTop.setColor(this.lineColorTop);
            this.pLineTop.setStrokeWidth(lineThickTop);

            this.pLineBottom.setColor(this.lineColorBottom);
            this.pLineBottom.setStrokeWidth(lineThickBottom);

            this.pLineLeft.setColor(this.lineColorLeft);
            this.pLineLeft.setStrokeWidth(lineThickLeft);

            this.pLineRight.setColor(this.lineColorRight);
            this.pLineRight.setStrokeWidth(lineThickRight);
        } else {
            //если фоновое изображение подключено - то используем его
            background = getResources().getDrawable(idBackground);
            this.setBackground(background);
        }

        // The top and left edges sit at coordinate 0 of every cell, so each cell draws the line it
        // shares with the cell above and the cell to its left.
        canvas.drawLine(0, 0, cellWidth, 0, pLineTop);
        canvas.drawLine(0, 0, 0, cellHeight, pLineLeft);
        if(rowEnd)
            canvas.drawLine(cellWidth - 1, 0, cellWidth - 1, cellHeight, pLineRight);
        if(colEnd)
            canvas.drawLine(cellWidth, cellHeight - 1, 0, cellHeight - 1, pLineBottom);

        pLetter.setColor(this.textColor);
        // Text is sized and placed from the height: for a 50 px cell the size is 40, the letter
        // starts at x 5 and its baseline is at y 40.
        pLetter.setTextSize((float) (cellHeight * 0.8));
        String letterUpperCase = letter.toUpperCase();
        canvas.drawText(letterUpperCase, (float) (cellHeight * 0.1), (float) (cellHeight * 0.8), pLetter);
    }

    public void setLetter(String letter) {
        this.letter = letter;
        this.invalidate();
    }

    public String getLetter() {
        return letter;
    }

    public boolean haveLetter() {
        // Any non-empty letter counts, including EMPTY_CELL_LETTER.
        if(letter.equals(""))
            return false;
        else
            return true;
    }

    public void setColor(int color) {
        // Only the stored lineColor changes, which getCellString and replace use; the side colours
        // onDraw paints are not touched.
        this.lineColor = color;
        this.bgColor = color;
        this.invalidate();
    }

    public void setTextColor(int color){
        // No invalidate here; FieldSection calls invalidate itself after changing text colours.
        this.textColor = color;
    }

    public void replace(Cell cell) {
        // Copies the colours, letter and image id but not fixed or bEmpty, and does not redraw.
        this.lineColor = cell.lineColor;
        this.bgColor = cell.bgColor;
        this.letter = cell.letter;

        this.idBackground = cell.idBackground;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setCellSize(int size) {
        // Sets both dimensions, so cells stay square; it should run before layout, because
        // onMeasure reads these values.
        cellHeight = cellWidth = size;
    }

    public void setBackground(int idBackground) {
        this.idBackground = idBackground;
        // The image id becomes non-negative, so onDraw switches to the image branch on the next
        // draw.
        this.background = getResources().getDrawable(idBackground);
        this.invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        this.invalidate();
    }

    public void clearBackgroundColor() {
        // Restores the resource fill colour without calling invalidate, so the change shows on the
        // next redraw.
        this.bgColor = getResources().getColor(R.color.cellBackground);
    }

    public void setCellRowEnd() {
        this.rowEnd = true;
    }

    public void setCellColumnEnd() {
        this.colEnd = true;
    }

    public String getCellString() {
        // Writes the same four keys the JSON constructors read; idBackground is not saved, so the
        // one-argument constructor rebuilds the cell with no image.
        JSONObject jCell;

        jCell = new JSONObject();

        try {
            jCell.put(LINE_COLOR, lineColor);
            jCell.put(BG_COLOR, bgColor);
            jCell.put(FIXED, fixed);
            jCell.put(LETTER, letter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jCell.toString();
    }

    public void deleteBackgroundImage() {
        // Back to -1, so onDraw uses the colour branch again.
        this.idBackground = -1;
        this.background = null;
        this.invalidate();
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        this.invalidate();
    }

    public void setTopLineColor(int lineColor) {
        // Also switches this side to THICK; there is no invalidate, so it takes effect on the next
        // draw.
        this.lineColorTop = lineColor;
        lineThickTop = THICK;
    }

    public void setRightLineColor(int lineColor) {
        this.lineColorRight = lineColor;
        lineThickRight = THICK;
    }

    public void setBottomLineColor(int lineColor) {
        this.lineColorBottom = lineColor;
        lineThickBottom = THICK;
    }

    public void setLeftLineColor(int lineColor) {
        this.lineColorLeft = lineColor;
        lineThickLeft = THICK;
    }

    public void setEmpty(boolean bEmpty) {
        this.bEmpty = bEmpty;
    }

    public boolean isEmpty() {
        return bEmpty;
    }
}
