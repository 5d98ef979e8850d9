/*
 * Builds the puzzle board as a grid of FieldSection views sized from GameSettings, loads the
 * moving and completion sounds and a word list, and tracks drag-and-drop of crossword fragments
 * between sections. A touch on a section records the touched section, its id and its fragment.
 * During a drag, highlight() maps the raw pointer position to a section and stores it in
 * _sectionX/_sectionY, and fixField() then drops a fragment there, so highlight must run before
 * fixField. getCwCurrent() writes the board as comma-separated section strings in row-major order,
 * and complete() rebuilds it from such a string plus per-section incorrect and hinted flag
 * strings. Incorrect and hinted marks are also stored through DBManager as strings with one
 * character per section index.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.figures.CwFragment;
import com.melteno.wordjigsaw.figures.Figure;
import com.melteno.wordjigsaw.settings.GameSettings;
import com.melteno.wordjigsaw.settings.GameStatistics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldView extends ViewGroup {
    /**
     * Indexed [column][row], as getFieldString reads it.
     */
    Cell [][] cells;
    Vector<String> dictionary;
    GameManager gameManager;
    DBManager dbManager;
    SharedPreferences preferences;
    Context context;
    int width;
    int fieldCellSize;
    int soundIdMoving;
    int soundIdComplete;
    SoundPool soundClick;
    Figure figure, nextFigure;
    private final FieldSection [][] sections;
    /**
     * Column and row of the section under the pointer. -1, or any value outside the grid, means
     * none, and every use checks the bounds first.
     */
    int _sectionX = -1, _sectionY = -1;
    Vector<Integer> vSectorsX, vSectorsY;
    boolean newFigureBlock = true;
    Cell hiddenCell = null;
    private CwFragment replacedFragment, touchedFragment;
    private FieldSection touchedSection;
    /**
     * touchedSectionId is where a drag started and pointedSectionId the last valid section
     * highlight() found. Both use the row-major id row * numOfSectionsH + column.
     */
    private int touchedSectionId;
    private int pointedSectionId;

    public FieldView(Context context, GameManager gameManager, DBManager dbManager, int width) {
        super(context);

        this.gameManager = gameManager;
        this.dbManager = dbManager;
        this.preferences = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE);

        soundIdMoving = 0;

        // The pool allows up to 10 simultaneous streams on the music stream.
        soundClick = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // Both sound ids stay 0 if opening an asset throws, since the catch only prints the trace.
        try {
            soundIdMoving = soundClick.load(context.getAssets().openFd("sound_moving.mp3"), 1);
            soundIdComplete = soundClick.load(context.getAssets().openFd("sound_complete.mp3"), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        dictionary = new Vector<>();
        InputStream inputStream = getResources().openRawResource(R.raw.dictionary);

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();

            while (line != null) {
                // Keeps only words longer than 2 characters and shorter than fieldNumOfRows. For
                // example, with 8 rows, words of 3 to 7 letters pass.
                if (line.length() > 2 && line.length() < GameSettings.fieldNumOfRows) {
                    dictionary.add(line);
                }
                line = reader.readLine();
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        this.context = context;
        this.width = width;
        // This is integer division: a width of 1000 with 9 columns gives 111 px per cell, and the
        // 1 px remainder is unused.
        fieldCellSize = width / GameSettings.fieldNumOfColumns;

        //build field
        LinearLayout fieldLayout = new LinearLayout(context);
        fieldLayout.setOrientation(LinearLayout.VERTICAL);
        fieldLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        fieldLayout.setBackgroundColor(Color.GRAY);

        LinearLayout lCellRow;

        sections = new FieldSection[GameSettings.numOfSectionsV][GameSettings.numOfSectionsH];

        for (int iRow = 0; iRow < GameSettings.numOfSectionsV; iRow++) {
            lCellRow = new LinearLayout(context);
            lCellRow.setOrientation(LinearLayout.HORIZONTAL);

            for (int iCell = 0; iCell < GameSettings.numOfSectionsH; iCell++) {
                // Each section gets an equal share of the width, again by integer division.
                sections[iRow][iCell] = new FieldSection(context, width / GameSettings.numOfSectionsH );
                // This is the row-major id. setFragment, markIncorrectFragment and the flag
                // strings all map an index back with i / numOfSectionsH and i % numOfSectionsH.
                sections[iRow][iCell].setSectionId(iRow * GameSettings.numOfSectionsH + iCell);
                sections[iRow][iCell].setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        v.performClick();

                        FieldSection section = (FieldSection) v;
                        touchedFragment = section.getFragment();
                        touchedSection = section;
                        touchedSectionId = section.getSectionId();
                        // Returning false leaves the event unconsumed, so the section's own touch
                        // handling still runs after the touch state is recorded.
                        return false;
                    }
                });
                // The last section of each row and every section in the bottom row get end flags.
                if (iCell == GameSettings.numOfSectionsH - 1)
                    sections[iRow][iCell].setSectionRowEnd();
                if (iRow == GameSettings.numOfSectionsV - 1)
                    sections[iRow][iCell].setSectionColumnEnd();
                lCellRow.addView(sections[iRow][iCell]);
            }

            fieldLayout.addView(lCellRow);
        }

        vSectorsX = new Vector<>();
        vSectorsY = new Vector<>();

        addView(fieldLayout);

    }

    /**
     * Takes both spec sizes as they are, whatever the mode, and forces every child to exactly that
     * size, so the field layout fills the whole view.
     */
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension (viewWidth, viewHeight);

        int count = getChildCount ();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt (i);

            measureChild (child, MeasureSpec.makeMeasureSpec (viewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec (viewHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Every child is placed at the top-left corner at its measured size, so children overlap
     * rather than stack.
     */
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        int count = getChildCount ();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt (i);

            child.layout (0, 0, child.getMeasuredWidth (), child.getMeasuredHeight ());
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        performClick();

        return  true;
    }

    /**
     * Clears the previous highlight, then converts the raw screen position to a section. It takes
     * the pixels from the field's edge, divides by the cell size and by the cells per section, and
     * floors the result. For example, 250 px right of sectionLeft with 40 px cells and 3 cells per
     * section gives 250/40/3 ≈ 2.08, which is column 2. Returns true only when the section is
     * inside the grid and not hinted.
     */
    public boolean highlight(CwFragment fragment, MovingFigure movingFigure, MotionEvent event, double sectionLeft, double sectionTop) {

        //unhighlight old section
        if (_sectionX > -1 && _sectionY > -1 &&
                _sectionX < GameSettings.numOfSectionsH && _sectionY < GameSettings.numOfSectionsV) {
            sections[_sectionY][_sectionX].setHighlight(false);
        }


        double mX = event.getRawX();
        double rX = (mX - sectionLeft) / fieldCellSize / GameSettings.sectionNumOfColumns;
        // Math.floor rather than a plain cast keeps points just left of or above the field at -1,
        // instead of truncating values like -0.08 to 0.
        _sectionX = (int) Math.floor(rX);
        double mY = event.getRawY();
        double rY = (mY - sectionTop) / fieldCellSize / GameSettings.sectionNumOfRows;
        _sectionY = (int) Math.floor(rY);

        Log.i("coords", ""+sectionTop+" - "+ event.getRawY());


        boolean positive = false;

        //highlight new section
        if (_sectionX > -1 && _sectionY > -1 &&
                _sectionX < GameSettings.numOfSectionsH && _sectionY < GameSettings.numOfSectionsV && !sections[_sectionY][_sectionX].isHinted()) {
            sections[_sectionY][_sectionX].setHighlight(true);
            pointedSectionId = sections[_sectionY][_sectionX].getSectionId();
            positive = true;
        }

        return positive;
    }



    /**
     * Drops a fragment into the section chosen by the last highlight() call and refuses hinted
     * sections. The section's previous fragment is kept in replacedFragment even when fragment is
     * null. The pointer is reset to -1, so a repeated call without a new highlight does nothing.
     * Returns true only when a non-null fragment was placed.
     */
    public boolean fixField(CwFragment fragment) {

        boolean replaced = false;

        //place fragment into the pointed section
        if (_sectionX > -1 && _sectionY > -1 &&
                _sectionX < GameSettings.numOfSectionsH && _sectionY < GameSettings.numOfSectionsV && !sections[_sectionY][_sectionX].isHinted()) {

            sections[_sectionY][_sectionX].setHighlight(false);

            // Read before setFragment overwrites it, so getReplacedFragment still returns what the
            // section held.
            replacedFragment = sections[_sectionY][_sectionX].getFragment();

            if (fragment != null) sections[_sectionY][_sectionX].setFragment(fragment);

            replaced = fragment != null;

            _sectionX = -1;
            _sectionY = -1;

        }


        return replaced;
    }

    public CwFragment getReplacedFragment() {
        return replacedFragment;
    }

    public CwFragment getTouchedFragment() {
        return touchedFragment;
    }

    public FieldSection getTouchedSection() { return touchedSection; }

    public int getTouchedSectionId() { return touchedSectionId; }

    public int getPointedSectionId() { return pointedSectionId; }

    /**
     * Empties and unmarks every section, hinted ones included. The flag strings stored through
     * DBManager are left as they are.
     */
    public void clearField() {
        for (int i = 0; i < GameSettings.numOfSectionsV; i++)
            for (int j = 0; j < GameSettings.numOfSectionsH; j++) {
                sections[i][j].clearFragment();
                sections[i][j].unmark();
            }
    }

    /**
     * Serializes cells as {"cells": [...]}, placing cell [column][row] at index column *
     * fieldNumOfRows + row, so all of column 0 comes first. For example, with 10 rows, cell [2][3]
     * lands at 23.
     */
    String getFieldString() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        int sizeOfField = GameSettings.fieldNumOfColumns * GameSettings.fieldNumOfRows;

        String[] fieldCells = new String[sizeOfField];

        for (int iColumn = 0; iColumn < GameSettings.fieldNumOfColumns; iColumn++) {
            for (int iRow = 0; iRow < GameSettings.fieldNumOfRows; iRow++) {
                fieldCells[iColumn * GameSettings.fieldNumOfRows + iRow] = cells[iColumn][iRow].getCellString();
            }
        }

        for (int i = 0; i < sizeOfField; i++) {
            jsonArray.put(fieldCells[i]);
        }

        try {
            jsonObject.put("cells", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public int pxFromDp(float dp) {
        // The result is truncated toward zero: 16 dp at density 2.75 gives 44, and 15 dp gives 41
        // (from 41.25).
        return (int) (dp * context.getApplicationContext().getResources().getDisplayMetrics().density);
    }

    public void setFragment(CwFragment fragment, int i) {

        // fragX equals i % numOfSectionsH. For example, with 3 sections per row, i = 7 gives row
        // 2, column 1.
        int fragY = i / GameSettings.numOfSectionsH;
        int fragX = i - fragY * GameSettings.numOfSectionsH;
        sections[fragY][fragX].setFragment(fragment);

    }

    /**
     * Rebuilds the board from a getCwCurrent-style string, putting entry i into section i. Entries
     * that are empty, or that consist only of '#' repeated once per section cell, are skipped and
     * leave that section unchanged. Character i of incorrectStr or hintedStr sets the matching
     * mark when it is '1'. An empty flag string means no marks of that kind.
     */
    public void complete(GameSettings gameSettings, String game, String incorrectStr, String hintedStr) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < GameSettings.sectionNumOfColumns * GameSettings.sectionNumOfRows; i++) {
            stringBuilder.append("#");
        }

        // String.split drops trailing empty entries, so a string ending in commas yields fewer
        // entries than there are sections, and the loop covers only what remains.
        String [] gameSep = game.split(",");

        for (int i = 0; i < gameSep.length; i++) {
            if (!gameSep[i].equals(stringBuilder.toString()) && !gameSep[i].equals("")) {

                CwFragment fragment = new CwFragment(context, gameSettings, GameSettings.sectionNumOfRows, GameSettings.sectionNumOfColumns, gameSep[i]);
                boolean incorrect = !incorrectStr.equals("") && incorrectStr.charAt(i) == "1".charAt(0);
                boolean hinted = !hintedStr.equals("") && hintedStr.charAt(i) == "1".charAt(0);

                setFragment(fragment, i, incorrect, hinted);
            }
        }
    }

    /**
     * Appends each section's string followed by a comma in row-major order, then removes the last
     * comma, giving the order complete() reads back.
     */
    public String getCwCurrent() {
        StringBuilder cwCurrent = new StringBuilder();
        for (int iy = 0; iy < GameSettings.numOfSectionsV; iy++) {
            for (int ix = 0; ix < GameSettings.numOfSectionsH; ix++) {
                cwCurrent.append(sections[iy][ix].getString());
                cwCurrent.append(",");
            }
        }

        cwCurrent.deleteCharAt(cwCurrent.length()-1);
        return cwCurrent.toString();
    }

    public void saveStatus() {
    }

    public void clearTouchedSection() {
        // touchedSection is null until some section has been touched.
        touchedSection.clearFragment();
    }

    /**
     * Clears a section whose string equals s. The break ends only the current row's scan, so later
     * rows are still checked and one match per row can be cleared.
     */
    public void deleteFragment(String s) {
        for (int iy = 0; iy < GameSettings.numOfSectionsV; iy++) {
            for (int ix = 0; ix < GameSettings.numOfSectionsH; ix++) {
                if (sections[iy][ix].getString().equals(s)) {
                    sections[iy][ix].clearFragment();
                    break;
                }
            }
        }
    }

    public void markIncorrectFragment(int i) {
        sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].markIncorrect();
    }

    /**
     * Clears any incorrect mark first, which that helper skips for sections already hinted. It
     * then marks the section hinted, sets character i of the stored hinted string to '1' and
     * writes the string back.
     */
    public void markHintedFragment(int i) {
        unmarkIncorrectFragment(i);
        sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].markHinted();
        StringBuilder hintedSections = new StringBuilder(dbManager.readHintedSections());

        hintedSections.replace(i, i + 1, "1");
        dbManager.writeHintedFragments(hintedSections.toString());
    }

    public void unmarkIncorrectFragment(int i) {

        // Crashlytics keys set here accompany any later crash report. They carry the stored user
        // id (or "unknown"), the index and, further down, the incorrect string before it is
        // changed.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("user_id", context.getSharedPreferences(GameStatistics.GAME_STATE, Context.MODE_PRIVATE).getString(GameStatistics.USER_ID, "unknown"));
        firebaseCrashlytics.setCustomKey("i", i);
        firebaseCrashlytics.setUserId(context.getSharedPreferences(GameStatistics.GAME_STATE, Context.MODE_PRIVATE).getString(GameStatistics.USER_ID, "unknown"));

        // Hinted sections keep their mark. Otherwise the section is unmarked and character i of
        // the stored incorrect string becomes '0'.
        if (!sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].isHinted()) {
            sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].unmark();
            StringBuilder incorrectSections = new StringBuilder(dbManager.readIncorrectSections());

            firebaseCrashlytics.setCustomKey("incorrect", incorrectSections.toString());
            incorrectSections.replace(i, i + 1, "0");
            dbManager.writeIncorrectFragments(incorrectSections.toString());
        }
    }

    /**
     * Places the fragment at index i and applies at most one mark, with incorrect taking
     * precedence over hinted.
     */
    public void setFragment(CwFragment fragment, int i, boolean incorrect, boolean hinted) {
        sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].setFragment(fragment);
        if (incorrect) {
            sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].markIncorrect();
        } else if (hinted) {
            sections[i / GameSettings.numOfSectionsH][i % GameSettings.numOfSectionsH].markHinted();
        }
    }
}
