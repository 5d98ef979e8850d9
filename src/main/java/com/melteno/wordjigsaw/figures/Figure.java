/*
 * Base for falling grid pieces: each subclass lays out its cells in createFigure and supplies
 * colours, shape, type, movement kind, actions, sounds and four rotation hooks. A figure keeps an
 * anchor (x, y) and an array of FigureCell positions that the move methods shift together. rotate
 * snapshots the cells and the angle before calling the hook for the next quarter turn, so
 * cancelRotating can undo that one step. getFigureString and the JSON constructor write and read
 * the same record of size, anchor, both angle fields and per-cell JSON strings, and two static
 * helpers draw letters weighted by frequency.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;
import android.media.SoundPool;

import com.melteno.wordjigsaw.Cell;
import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Figure {
    public static final int SHAPE_FIGURE_O1 = 101;
    public static final int SHAPE_FIGURE_I2 = 201;
    public static final int SHAPE_FIGURE_I3 = 301;
    public static final int SHAPE_FIGURE_L3 = 306;
    public static final int SHAPE_FIGURE_I4 = 401;
    public static final int SHAPE_FIGURE_O4 = 402;
    public static final int SHAPE_FIGURE_S4 = 403;
    public static final int SHAPE_FIGURE_T4 = 404;
    public static final int SHAPE_FIGURE_Z4 = 405;
    public static final int SHAPE_FIGURE_L4 = 406;
    public static final int SHAPE_FIGURE_J4 = 407;
    public static final int SHAPE_GHOST = 901;
    public static final int SHAPE_KILLER = 902;
    public static final int SHAPE_JOKER = 903;
    public static final int SHAPE_BOMB = 904;

    static final int TYPE_WITH_LETTERS = 0;

    static final int TYPE_NO_LETTERS = 1;

    public static final int MOVING_USUALLY = 0;
    public static final int MOVING_ACROSS = 1;

    public static final int ACTION_STOP_GHOST = 101;
    public static final int ACTION_KILL_CELL = 102;
    public static final int ACTION_CHANGE_LETTER = 103;
    public static final int ACTION_BLOW_BOMB = 104;
    public static final int ACTION_ROTATE_FIGURE = 901;
    public static final int ACTION_FIX_FIGURE = 902;
    public static final int ACTION_REMOVE_FIGURE = 903;

    public static final int NO_BACKGROUND = -1;
    public static final String SOUND_ROTATE = "sound_rotate.mp3";
    public static final String SOUND_SHOOT = "sound_shoot.mp3";
    public static final String SOUND_BLOW = "sound_blow.mp3";
    public static final String SOUND_MOVING = "sound_moving.mp3";
    public static final String SOUND_FIXED = "sound_fixed.mp3";
    public static final String SOUND_COMPLETE = "sound_complete.mp3";
    /**
     * Current cell positions, one entry per cell, so its length is size.
     */
    FigureCell[] figureCells;
    /**
     * Copy of the cells taken by rotate and read back by cancelRotating; it stays null until the
     * first rotate.
     */
    private FigureCell[] _figureCells;
    /**
     * Grid dimensions, set only by the rows and columns constructor; the other constructors leave
     * both at 0.
     */
    int rows, columns;
    private int size;
    Context context;
    /**
     * rotation is the current angle as stepped by rotate, and _rotation is the angle from before
     * the last rotate.
     */
    private int _rotation;
    private int rotation = 0;
    /**
     * Anchor position. The first three constructors start it at half of
     * GameSettings.fieldNumOfRows on x and 0 on y, and every move method keeps it in step with the
     * cells.
     */
    int x;
    int y;

    private SoundPool soundClick;
    private int soundRotateId;
    private int soundShootId;
    private int soundBlowId;
    private int soundMovingId;
    private int soundFixedId;
    private int soundCompleteId;

    String letters;

    /**
     * Lines of the raw stoplist resource, one entry per line.
     */
    Vector<String> stopList;

    Vector<String> checkWords;


    /**
     * Builds a piece of size cells. The stop list is read before createFigure runs, and an
     * IOException while reading is printed and leaves the list only partly filled.
     */
    public Figure(Context context, GameSettings gameSettings, int size){
        this.context = context;
        this.size = size;
        letters = "";
        loadSounds();
        stopList = new Vector<>();
        InputStream iFile = context.getResources().openRawResource(R.raw.stoplist);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(iFile));
            String line;
            while ((line = reader.readLine()) != null) {
                stopList.add(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The anchor must be set before createFigure, since subclasses place their cells relative
        // to x and y.
        x = GameSettings.fieldNumOfRows / 2;
        y = 0;
        checkWords = new Vector<>();
        figureCells = new FigureCell[size];
        // createFigure is a subclass override called from here, so it runs before the subclass
        // constructor body.
        createFigure();
    }

    /**
     * Grid constructor: it does not read the stop list, and it stores rows, columns and letters
     * before createFigure so the subclass can lay its cells out from them.
     */
    public Figure(Context context, GameSettings gameSettings, int rows, int columns, String letters){
        this.context = context;
        // Example: 3 rows by 4 columns gives 12 cells.
        this.size = rows * columns;
        this.letters = letters;
        loadSounds();
        this.columns = columns;
        this.rows = rows;
        x = GameSettings.fieldNumOfRows / 2;
        y = 0;
        checkWords = new Vector<>();
        figureCells = new FigureCell[size];
        createFigure();
    }

    public Figure(Context context, GameSettings gameSettings, int size, String letters) {
        this.context = context;
        this.size = size;
        this.letters = letters;
        loadSounds();
        stopList = new Vector<>();
        InputStream iFile = context.getResources().openRawResource(R.raw.stoplist);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(iFile));
            String line;
            while ((line = reader.readLine()) != null) {
                stopList.add(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        x = GameSettings.fieldNumOfRows / 2;
        y = 0;
        checkWords = new Vector<>();
        figureCells = new FigureCell[size];
        createFigure();
        if(getType() == TYPE_WITH_LETTERS) {
            setRandomLetters();
        }
    }

    /**
     * Restores a piece written by getFigureString. shape is stored but not read here, and each
     * cell's background comes from this subclass's getIdBackground. On a JSONException the trace
     * is printed and the fields read so far stay set, with figureCells still null if the failure
     * comes before the array is made.
     */
    public Figure(Context context, JSONObject figureJSON) {
        this.context = context;
        loadSounds();
        try {
            size = figureJSON.getInt("size");
            x = figureJSON.getInt("x");
            y = figureJSON.getInt("y");
            rotation = figureJSON.getInt("rotation");
            _rotation = figureJSON.getInt("_rotation");
            figureCells = new FigureCell[size];
            JSONArray figureCellsJSONArray = figureJSON.getJSONArray("figureCells");
            for(int i = 0; i < size; i++){
                // Each array entry is a JSON string rather than an object, so it is parsed again
                // before the cell is built.
                JSONObject figureCellJSONObject = new JSONObject(figureCellsJSONArray.optString(i));
                figureCells[i] = new FigureCell(context, figureCellJSONObject, getIdBackground());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadSounds() {
    }


    protected abstract void createFigure();

    public void rotate(){
        // Snapshot: each copy is a new FigureCell but shares the original's Cell, so only
        // positions and the angle are saved, not cell content.
        _figureCells = new FigureCell[size];
        _rotation = rotation;
        for(int i = 0; i < size; i++){
            _figureCells[i] = new FigureCell(context, 0, 0);
            _figureCells[i].clone(figureCells[i]);
        }
        // Each call applies one quarter-turn step named after the target angle: 0 calls rotate90,
        // 90 calls rotate180, 180 calls rotate270, and any other value calls rotate0 and wraps the
        // angle to 0.
        if(rotation == 0){
            rotate90();
            rotation = 90;
        } else if(rotation == 90){
            rotate180();
            rotation = 180;
        } else if(rotation == 180){
            rotate270();
            rotation = 270;
        } else {
            rotate0();
            rotation = 0;
        }
    }

    /**
     * Undoes only the last rotate by restoring the saved angle and positions. It needs rotate to
     * have run first, because _figureCells is created there, and a second call restores the same
     * snapshot again.
     */
    public void cancelRotating(){
        rotation = _rotation;
        for(int i = 0; i < size; i++){
            figureCells[i].clone(_figureCells[i]);
        }
    }

    /**
     * Hooks add offsets to the current positions instead of setting absolute ones, so over four
     * steps they must bring every cell back to where it started or the piece drifts.
     */
    protected abstract void rotate0();
    protected abstract void rotate90();
    protected abstract void rotate180();
    protected abstract void rotate270();


    private void pullOut(){
        int xMin = 0;
        for(int i = 0; i < size; i++){
            int x = figureCells[i].getX();
            if(x < xMin){
                xMin = x;
            }
        }
        int xMax = GameSettings.fieldNumOfRows - 1;
        for(int i = 0; i < size; i++){
            int x = figureCells[i].getX();
            if(x > xMax){
                xMax = x;
            }
        }
        for(int i = 0; i < size; i++){
            figureCells[i].x -= xMin;
        }
        xMax -= (GameSettings.fieldNumOfRows - 1);
        for(int i = 0; i < size; i++){
            figureCells[i].x -= xMax;
        }
    }

    private boolean checkLetters(){
        getCheckWords();
        boolean checked = true;
        for(int i = 0; i < checkWords.size(); i++){
            for (int j = 0; j < stopList.size(); j++) {
                if(checkWords.get(i).indexOf(stopList.elementAt(j)) > -1) {
                    checked = false;
                    break;
                }
            }
        }
        return checked;
    }

    abstract void getCheckWords();

    private void setRandomLetters(){
    }

    // Picks a random vowel, weighted by letter frequency
    public static String getVowelLetter() {
        // letters and distDensity must both hold 11 entries to match the loop bounds.
        String letters = "аеиоуыэюяьъ";
        double[] distribution = new double[11];
        double[] distDensity = {
                0.07998,
                0.08483,
                0.07367,
                0.10983,
                0.02615,
                0.01898,
                0.00331,
                0.00639,
                0.02001,
                0.01735,
                0.00037};
        // distribution holds running totals, so each letter owns the span between its total and
        // the one before. Example: 0.07998, then 0.07998 + 0.08483 = 0.16481, so a draw of 0.1
        // returns the second letter.
        double midDist = 0;
        for(int i = 0; i < 11; i++){
            midDist += distDensity[i];
            distribution[i] = midDist;
        }
        // Scaling the draw by the full total means the weights need not add up to 1, and a new
        // Random is made on each call.
        double rnd = new Random().nextDouble() * midDist;
        for(int i = 0; i < 11; i++){
            if(rnd < distribution[i]){
                return letters.substring(i, i + 1);
            }
        }
        // Reached only if no running total exceeds the draw.
        return "";
    }

    // Picks a random consonant, weighted by letter frequency
    public static String getConsonantLetter() {
        // Same weighted draw as getVowelLetter over 21 letters: the string, the weight array and
        // both loop bounds must stay at 21 entries.
        String letters = "нтсрвлкмдпгзбчйхжшцщф";
        double[] distribution = new double[21];
        double[] distDensity = {
                0.06700,
                0.06318,
                0.05473,
                0.04746,
                0.04533,
                0.04343,
                0.03486,
                0.03203,
                0.02977,
                0.02804,
                0.01687,
                0.01641,
                0.01592,
                0.01450,
                0.01208,
                0.00966,
                0.00940,
                0.00718,
                0.00486,
                0.00361,
                0.00267};
        double midDist = 0;
        for(int i = 0; i < 21; i++){
            midDist += distDensity[i];
            distribution[i] = midDist;
        }
        double rnd = new Random().nextDouble() * midDist;
        for(int i = 0; i < 21; i++){
            if(rnd < distribution[i]){
                return letters.substring(i, i + 1);
            }
        }
        return "";
    }
    public int getSize() {
        return size;
    }

     /**
      * There is no bounds check, so i must be below getSize().
      */
     public FigureCell getFigureCell(int i) {
        return figureCells[i];
    }

    /**
     * Each move method shifts all cells and the anchor by the same amount, so the anchor stays in
     * step with the cells. None of them checks the field edges.
     */
    public void incX() {
        for (int i = 0; i < size; i++) {
            figureCells[i].incX();
        }
        x ++;
    }

    /**
     * px is added to every coordinate; for example incX(3) from an anchor x of 5 gives 8.
     */
    public void incX(int px) {
        for (int i = 0; i < size; i++) {
            figureCells[i].incX(px);
        }
        x += px;
    }

    public void incY() {
        for (int i = 0; i < size; i++) {
            figureCells[i].incY();
        }
        y ++;
    }

    public void incY(int px) {
        for (int i = 0; i < size; i++) {
            figureCells[i].incY(px);
        }
        y += px;
    }

    public void decX() {
        for (int i = 0; i < size; i++) {
            figureCells[i].decX();
        }
        x --;
    }

    public void decX(int px) {
        for (int i = 0; i < size; i++) {
            figureCells[i].decX(px);
        }
        x -= px;
    }

    public void decY() {
        for (int i = 0; i < size; i++) {
            figureCells[i].decY();
        }
        y --;
    }

    public void decY(int px) {
        for (int i = 0; i < size; i++) {
            figureCells[i].decY(px);
        }
        y -= px;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public abstract int getShape();

    public abstract int getType();

    public abstract int getMoving();

    public abstract int getAction();

    public abstract String getActionSound();

    public abstract int getOnFixedAction();

    public abstract String getOnFixedActionSound();

    /**
     * Width along x, computed as max x minus min x plus 1. Example: cells at x = 4 and 5 give 2.
     * xMin starts at 100, so coordinates of 100 or more are not handled.
     */
    public int getColumns() {
        int xMax = 0;
        int xMin = 100;
        for (int i = 0; i < size; i++) {
            xMax = Math.max(xMax, figureCells[i].getX());
            xMin = Math.min(xMin, figureCells[i].getX());
        }
        return xMax - xMin + 1;
    }

    /**
     * Background used for cells built from a "-" letter.
     */
    int getEmptyBgColor() {
        return context.getResources().getColor(R.color.cellBackgroundEmpty);
    }

    /**
     * These are read when each FigureCell is built, through the inner class's link to its owning
     * piece.
     */
    abstract int getBgColor();
    abstract int getLineColor();

    abstract int getIdBackground();

    /**
     * A non-static inner class: its constructors call the owning Figure's getLineColor, getBgColor
     * and getEmptyBgColor, so a cell takes its colours from the subclass that holds it.
     */
    public class FigureCell {

        int x;
        int y;

        String letter;

        Cell cell;

        FigureCell(Context context, int x, int y) {
            this.x = x;
            this.y = y;
            cell = new Cell(context, getLineColor(), getBgColor());
        }

        FigureCell(Context context, int x, int y, String letter) {
            this.x = x;
            this.y = y;
            // A "-" marks a blank square: the empty flag is set, the empty-background colour is
            // used and no letter is stored.
            if(letter.equals("-")) {
                cell = new Cell(context, getLineColor(), getEmptyBgColor());
                cell.setEmpty(true);
            } else {
                cell = new Cell(context, getLineColor(), getBgColor());
                cell.setEmpty(false);
                setLetter(letter);
            }
        }

        /**
         * A cell with a drawable id as background, for pieces without letters.
         */
        public FigureCell(Context context, int x, int y, int idBackground) {
            this.x = x;
            this.y = y;
            cell = new Cell(context, getLineColor(), getBgColor(), idBackground);
        }

        /**
         * Reads what getFigureCellString writes, parsing the nested cell string again. On failure
         * the trace is printed and cell may stay null.
         */
        FigureCell(Context context, JSONObject figureCellJSONObject, int idBackground) {
            try {
                x = figureCellJSONObject.getInt("x");
                y = figureCellJSONObject.getInt("y");
                JSONObject cellJSONObject = new JSONObject(figureCellJSONObject.getString("cell"));
                cell = new Cell(context, cellJSONObject, idBackground);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public Cell getCell() {
            return cell;
        }

        void setX(int x) {
            this.x = x;
        }

        void setY(int y) {
            this.y = y;
        }

        void incX() {
            x++;
        }

        void incX(int px) {
            x += px;
        }

        void incY() {
            y++;
        }

        void incY(int px) {
            y += px;
        }

        void decX() {
            x--;
        }

        void decX(int px) {
            x -= px;
        }

        void decY() {
            y--;
        }

        void decY(int px) {
            y -= px;
        }

        /**
         * Copies the position but shares the same Cell object, so later letter changes show
         * through both FigureCells.
         */
        void clone(FigureCell figureCell){
            this.x = figureCell.x;
            this.y = figureCell.y;
            this.cell = figureCell.cell;
        }

        void setLetter(String letter) {
            this.cell.setLetter(letter);
        }

        String getLetter() {
            return cell.getLetter();
        }

        /**
         * The cell is stored as the string from getCellString rather than as a nested object,
         * which is why the reader parses it with new JSONObject.
         */
        String getFigureCellString(){
            JSONObject obj = new JSONObject();
            try {
                obj.put("x", x);
                obj.put("y", y);
                obj.put("cell", cell.getCellString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

    /**
     * Writes the fields the JSON constructor reads, plus shape, with each cell added to the array
     * as a string. On a JSONException the trace is printed and the object built so far is
     * returned.
     */
    public String getFigureString(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("size", size);
            obj.put("x", x);
            obj.put("y", y);
            obj.put("rotation", rotation);
            obj.put("_rotation", _rotation);
            obj.put("shape", getShape());
            JSONArray figureCellsJSONArray = new JSONArray();
            String[] figureCellsString = new String[size];
            for(int i = 0; i < size; i++){
                figureCellsString[i] = figureCells[i].getFigureCellString();
            }
            for(int i = 0; i < size; i++){
                figureCellsJSONArray.put(figureCellsString[i]);
            }
            obj.put("figureCells", figureCellsJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public void playSound(String s){
        if(s != null) {
            switch (s) {
                case SOUND_ROTATE:
                    soundClick.play(soundRotateId, 1, 1, 2, 0, 1);
                    break;
                case SOUND_SHOOT:
                    soundClick.play(soundShootId, 1, 1, 2, 0, 1);
                    break;
                case SOUND_BLOW:
                    soundClick.play(soundBlowId, 1, 1, 2, 0, 1);
                    break;
                case SOUND_MOVING:
                    soundClick.play(soundMovingId, 1, 1, 2, 0, 1);
                    break;
                case SOUND_FIXED:
                    soundClick.play(soundFixedId, 1, 1, 2, 0, 1);
                    break;
                case SOUND_COMPLETE:
                    soundClick.play(soundCompleteId, 1, 1, 2, 0, 1);
                    break;
            }
        }
    }
}
