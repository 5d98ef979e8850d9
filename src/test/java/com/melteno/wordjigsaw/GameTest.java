package com.melteno.wordjigsaw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melteno.wordjigsaw.crossword.Crossword;
import com.melteno.wordjigsaw.crossword.Crossword2;
import com.melteno.wordjigsaw.crossword.Dictionary;
import com.melteno.wordjigsaw.crossword.Grid;
import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameButton;
import com.melteno.wordjigsaw.elements.GameButtonHints;
import com.melteno.wordjigsaw.modes.ModeActivity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f12_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f16_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x15_f20_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f15_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f25_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s18x18_f36_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x9_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_sXxX_fX_Activity;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void freshDatabase() {
        // the app keeps its database in a static; each Robolectric test has a new app
        MainActivity.sharedDb = null;
    }

    static AnyScroll strip(ModeActivity a) {
        return (AnyScroll) ((ViewGroup) a.findViewById(R.id.llBottom)).getChildAt(0);
    }

    /** Runs of more than two letters across the rows and down the columns of a grid string. */
    static List<String> gridWords(String grid, int rows, int columns) {
        List<String> words = new ArrayList<>();
        for (int across = 0; across < 2; across++) {
            for (int i = 0; i < (across == 0 ? rows : columns); i++) {
                StringBuilder line = new StringBuilder();
                for (int j = 0; j < (across == 0 ? columns : rows); j++) {
                    line.append(across == 0 ? grid.charAt(i * columns + j) : grid.charAt(j * columns + i));
                }
                for (String w : line.toString().split("-")) {
                    if (w.length() > 2) words.add(w);
                }
            }
        }
        Collections.sort(words);
        return words;
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static ModeActivity open(Class<? extends ModeActivity> mode) {
        return Robolectric.buildActivity(mode).setup().get();
    }

    static FieldSection section(ModeActivity a, int k) {
        ViewGroup row = (ViewGroup) ((ViewGroup) a.fieldView.getChildAt(0)).getChildAt(k / GameSettings.numOfSectionsH);
        return (FieldSection) row.getChildAt(k % GameSettings.numOfSectionsH);
    }

    static float[] at(View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        return new float[]{l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f};
    }

    /** A finger put down at one point, lifted a little and moved to the other, where it leaves. */
    static void drag(ModeActivity a, float[] from, float[] to) {
        float[][] path = {from, {from[0], from[1] - 30}, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], path[i][0], path[i][1], 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** Drags the strip's first fragment into the section meant for it until the strip is empty. */
    static void fill(ModeActivity a, String[] board) {
        AnyScroll strip = strip(a);
        while (strip.getPredictorsCount() > 0) {
            PredictorView first = strip.predictorViews.get(0);
            int k = 0;
            while (!board[k].equals(first.getString()) || section(a, k).getFragment() != null) k++;
            drag(a, at(first), at(section(a, k)));
        }
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        for (TextView tv : views(v, TextView.class)) texts.add(tv.getText().toString());
        return texts;
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    static TextView titled(View root, String text) {
        for (TextView tv : views(root, TextView.class)) {
            if (text.contentEquals(tv.getText())) return tv;
        }
        throw new AssertionError("no " + text);
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    static void tap(View root, String text) {
        View v = titled(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static List<String> sorted(String list) {
        List<String> words = new ArrayList<>(Arrays.asList(list.split(",")));
        Collections.sort(words);
        return words;
    }

    @Test
    public void everyModeOpensAGeneratedCrosswordCutIntoTheStrip() throws Exception {
        Set<String> dictionary = new HashSet<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.dictionary), StandardCharsets.UTF_8))) {
            for (String w; (w = r.readLine()) != null; ) dictionary.add(w);
        }
        Class<?>[] modes = {Mode_s9x9_f9_Activity.class, Mode_s9x12_f9_Activity.class,
                Mode_s12x12_f9_Activity.class, Mode_s12x12_f12_Activity.class, Mode_s12x12_f16_Activity.class,
                Mode_s12x15_f20_Activity.class, Mode_s15x15_f9_Activity.class, Mode_s15x15_f15_Activity.class,
                Mode_s15x15_f25_Activity.class, Mode_sXxX_fX_Activity.class, Mode_s18x18_f36_Activity.class};
        for (Class<?> mode : modes) {
            @SuppressWarnings("unchecked")
            ActivityController<ModeActivity> game = Robolectric.buildActivity((Class<ModeActivity>) mode).setup();
            ModeActivity a = game.get();
            DBManager db = new DBManager(a.db, GameSettings.gameMode, "rus");
            int rows = GameSettings.fieldNumOfRows, columns = GameSettings.fieldNumOfColumns;
            int sRows = GameSettings.sectionNumOfRows, sColumns = GameSettings.sectionNumOfColumns;
            int sections = GameSettings.numOfSectionsH * GameSettings.numOfSectionsV;
            String grid = db.readCwCompleted();
            String[] solution = db.readFrComplete().split(",");
            assertTrue(mode.getSimpleName(), db.readStarted(a.db));
            assertEquals(rows * columns, grid.length());
            // fragment k is section k of the grid, sections and their cells read row by row
            assertEquals(sections, solution.length);
            for (int k = 0; k < sections; k++) {
                StringBuilder cut = new StringBuilder();
                for (int i = 0; i < sRows; i++) {
                    int start = ((k / GameSettings.numOfSectionsH) * sRows + i) * columns + (k % GameSettings.numOfSectionsH) * sColumns;
                    cut.append(grid, start, start + sColumns);
                }
                assertEquals(cut.toString(), solution[k]);
            }
            // the grid holds exactly the listed words, each a distinct dictionary noun
            List<String> listed = sorted(db.readHorWords() + "," + db.readVerWords());
            assertEquals(gridWords(grid, rows, columns), listed);
            assertEquals(listed.size(), new HashSet<>(listed).size());
            assertTrue(dictionary.containsAll(listed));
            // the board is empty and the strip holds the solution's fragments, shuffled
            assertEquals(String.join("", Collections.nCopies(sections - 1, ",")), a.fieldView.getCwCurrent());
            AnyScroll strip = strip(a);
            assertEquals(sections, strip.getPredictorsCount());
            String[] shown = strip.getFrCurrent().split(",");
            Arrays.sort(shown);
            Arrays.sort(solution);
            assertEquals(Arrays.asList(solution), Arrays.asList(shown));
            assertEquals(db.readFrCurrent(), strip.getFrCurrent());
            game.pause().stop().destroy();
        }
    }

    @Test
    public void gridsOfOtherShapesAreBuiltAndAClearedCrosswordCompletesAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 15 rows on 8 columns: the gaps of the vertical words are drawn from the rows
        Thread grids = new Thread(() -> {
            for (int i = 0; i < 20; i++) new Grid(app, 15, 8).generation();
        });
        grids.setDaemon(true);
        grids.start();
        grids.join(120_000);
        assertFalse(grids.isAlive());
        // 12 columns by 9 rows cut into 4x3 fragments
        Crossword wide = new Crossword(app, 12, 9, 4, 3);
        wide.generation();
        String[] fragments = wide.getCrossword().split(";")[0].split(",");
        assertEquals(9, fragments.length);
        for (String fragment : fragments) assertEquals(12, fragment.length());

        new GameSettings(GameSettings.MODE_s9x9_f9);
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        Dictionary dictionary = new Dictionary(app, db, "rus");
        boolean again = false;
        // Refilling a grid is random and fails for some grids: up to three crosswords are tried
        for (int grid = 0; grid < 3 && !again; grid++) {
            Crossword2 cw = new Crossword2(app, dictionary, 9, 9, 3, 3);
            while (!cw.complete()) {
                cw.clearCrossword();
                cw = new Crossword2(app, dictionary, 9, 9, 3, 3);
            }
            for (int i = 0; i < 5 && !again; i++) {
                cw.clearCrossword();
                again = cw.complete();
            }
        }
        assertTrue(again);
    }

    @Test
    public void stripWiderThanTheScreenKeepsItsWidthAndClearingScrollsBackToTheStart() {
        ModeActivity a = open(Mode_s9x9_f9_Activity.class);
        AnyScroll made = new AnyScroll(a, 100, 5, 12);
        for (int i = 0; i < 12; i++) made.addPredictor(new PredictorView(a, null, 100));
        made.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        assertEquals(1320, made.llScrollView.getMeasuredWidth());

        AnyScroll strip = strip(a);
        strip.scrollTo(200, 0);
        strip.clearPredictors();
        assertEquals(0, strip.getScrollX());
    }

    @Test
    public void fragmentsDragFromTheStripOntoSectionsBetweenSectionsAndBack() {
        ModeActivity a = open(Mode_s9x9_f9_Activity.class);
        AnyScroll strip = strip(a);
        String first = strip.predictorViews.get(0).getString();
        String second = strip.predictorViews.get(1).getString();
        View top = a.findViewById(R.id.llTop);

        // strip -> empty section
        drag(a, at(strip.predictorViews.get(0)), at(section(a, 4)));
        assertEquals(first, section(a, 4).getString());
        assertEquals(8, strip.getPredictorsCount());
        assertEquals(second, strip.predictorViews.get(0).getString());
        // strip -> taken section: the fragment there goes into the emptied place in the strip
        drag(a, at(strip.predictorViews.get(0)), at(section(a, 4)));
        assertEquals(second, section(a, 4).getString());
        assertEquals(first, strip.predictorViews.get(0).getString());
        // a drop off the board puts the fragment back where it came from
        drag(a, at(strip.predictorViews.get(0)), at(top));
        assertEquals(first, strip.predictorViews.get(0).getString());
        drag(a, at(section(a, 4)), at(top));
        assertEquals(second, section(a, 4).getString());
        // section -> empty section, then section -> taken section swaps the two
        drag(a, at(section(a, 4)), at(section(a, 0)));
        assertEquals("", section(a, 4).getString());
        drag(a, at(strip.predictorViews.get(0)), at(section(a, 8)));
        drag(a, at(section(a, 8)), at(section(a, 0)));
        assertEquals(first, section(a, 0).getString());
        assertEquals(second, section(a, 8).getString());
        assertEquals(7, strip.getPredictorsCount());
        // section -> strip
        drag(a, at(section(a, 0)), at(strip));
        assertEquals("", section(a, 0).getString());
        assertEquals(8, strip.getPredictorsCount());
        assertTrue(strip.getFrCurrent().contains(first));
        assertEquals(",,,,,,,," + second, a.fieldView.getCwCurrent());
    }

    @Test
    public void solvedBoardIsRewardedListsItsWordsAndPlayAgainTakesAReadyCrossword() throws Exception {
        ModeActivity a = open(Mode_s9x9_f9_Activity.class);
        DBManager db = new DBManager(a.db, GameSettings.MODE_s9x9_f9, "rus");
        // the five ready slots fill in the background
        for (long end = System.currentTimeMillis() + 300_000; !db.readCwIsReady(4); Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        String ready = db.readCwReadyCwCompleted(0);
        String readyNext = db.readCwReadyCwCompleted(1);
        List<String> words = sorted(db.readHorWords() + "," + db.readVerWords());
        int coins = Hints.getAmountCoins(a);

        fill(a, db.readFrComplete().split(","));
        assertTrue(texts(dialog()).contains(a.getString(R.string.crossword_completed)));
        assertEquals(coins + 10, Hints.getAmountCoins(a));
        assertEquals(1, db.readLevel());
        assertEquals("1", a.scoreView.tvScore.getText().toString());
        assertEquals(View.GONE, strip(a).getVisibility());

        tap(a.getWindow().getDecorView(), a.getString(R.string.show_words));
        // under the words title, the list of the crossword's words
        assertEquals(words, texts(((ViewGroup) titled(dialog(), a.getString(R.string.words)).getParent()).getChildAt(1)));

        tap(a.getWindow().getDecorView(), a.getString(R.string.play_again));
        assertEquals(ready, db.readCwCompleted());
        assertEquals(readyNext, db.readCwReadyCwCompleted(0));
        assertEquals(View.VISIBLE, strip(a).getVisibility());
        assertEquals(9, strip(a).getPredictorsCount());
        assertEquals(",,,,,,,,", a.fieldView.getCwCurrent());
    }

    @Test
    public void wrongBoardOfferMarksWrongSectionsForTenCoinsAndMovingOneClearsItsMark() {
        ModeActivity a = open(Mode_s12x12_f12_Activity.class);
        DBManager db = new DBManager(a.db, GameSettings.MODE_s12x12_f12, "rus");
        String[] board = db.readFrComplete().split(",");
        int i = 0, j = 1;
        while (board[i].equals(board[j])) j++;
        String swapped = board[i];
        board[i] = board[j];
        board[j] = swapped;
        int coins = Hints.getAmountCoins(a);

        fill(a, board);
        assertTrue(texts(dialog()).contains(a.getString(R.string.crossword_incorrect)));
        tap(dialog(), a.getString(R.string.yes));
        StringBuilder marks = new StringBuilder();
        for (int k = 0; k < board.length; k++) {
            marks.append(k == i || k == j ? "1" : "0");
            assertEquals(k == i || k == j, section(a, k).isIncorrect());
        }
        assertEquals(marks.toString(), db.readIncorrectSections());
        assertEquals(coins - 10, Hints.getAmountCoins(a));

        // moving a marked fragment clears its mark; no new offer while another mark shows
        drag(a, at(section(a, i)), at(strip(a)));
        assertTrue(!section(a, i).isIncorrect());
        drag(a, at(strip(a).predictorViews.get(0)), at(section(a, i)));
        assertTrue(section(a, j).isIncorrect());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        drag(a, at(section(a, j)), at(section(a, i)));
        assertTrue(!section(a, j).isIncorrect());
        assertTrue(texts(dialog()).contains(a.getString(R.string.crossword_completed)));
    }

    @Test
    public void leftGameIsRestoredWithItsStripMarksAndHints() {
        ActivityController<Mode_s12x12_f12_Activity> game = Robolectric.buildActivity(Mode_s12x12_f12_Activity.class).setup();
        ModeActivity a = game.get();
        DBManager db = new DBManager(a.db, GameSettings.MODE_s12x12_f12, "rus");
        String[] solution = db.readFrComplete().split(",");
        // three sections whose fragments go round one place
        int i = 0, j = 1, l = 2;
        while (solution[j].equals(solution[i])) j++;
        while (solution[l].equals(solution[i]) || solution[l].equals(solution[j]) || l == j) l++;
        String[] board = solution.clone();
        board[i] = solution[j];
        board[j] = solution[l];
        board[l] = solution[i];
        fill(a, board);
        tap(dialog(), a.getString(R.string.yes));
        // a hint on section i takes its fragment from section l and sends i's fragment to the strip
        views(a.findViewById(R.id.llTop), GameButtonHints.class).get(0).performClick();
        tap(dialog(), a.getString(R.string.hint_fragment));
        float[] p = at(section(a, i));
        drag(a, p, p);
        String board1 = a.fieldView.getCwCurrent();
        assertTrue(section(a, i).isHinted() && section(a, j).isIncorrect());
        assertEquals(solution[j], strip(a).getFrCurrent());

        game.pause().stop().destroy();
        a = open(Mode_s12x12_f12_Activity.class);
        assertEquals(board1, a.fieldView.getCwCurrent());
        assertEquals(solution[j], strip(a).getFrCurrent());
        for (int k = 0; k < solution.length; k++) {
            assertEquals(k == i, section(a, k).isHinted());
            assertEquals(k == j, section(a, k).isIncorrect());
        }
    }

    @Test
    public void menuResumesShowsTheZoomableHelpAndExits() {
        ModeActivity a = open(Mode_s9x9_f9_Activity.class);
        View screen = a.getWindow().getDecorView();
        // the help opens by itself on the very first game
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        titled(dialog(), a.getString(R.string.reference));
        List<GameButton> buttons = views(dialog(), GameButton.class);
        buttons.get(1).performClick();
        assertEquals(11, a.getSharedPreferences("help_view_preferences", 0).getInt("zoom_coef", 10));
        buttons.get(3).performClick();
        assertTrue(!help.isShowing());

        tap(screen, a.getString(R.string.menu));
        Dialog menu = ShadowDialog.getLatestDialog();
        tap(dialog(), a.getString(R.string.resume));
        assertTrue(!menu.isShowing());
        tap(screen, a.getString(R.string.menu));
        tap(dialog(), a.getString(R.string.help));
        assertTrue(help.isShowing());
        tap(screen, a.getString(R.string.menu));
        tap(dialog(), a.getString(R.string.exit));
        assertTrue(a.isFinishing());
    }

    @Test
    public void boardAndStripDrawTheirLetters() {
        ModeActivity a = open(Mode_s9x9_f9_Activity.class);
        AnyScroll strip = strip(a);
        String placed = strip.predictorViews.get(0).getString();
        drag(a, at(strip.predictorViews.get(0)), at(section(a, 4)));
        String next = strip.predictorViews.get(0).getString();

        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        a.fieldView.draw(canvas);
        strip.predictorViews.get(0).draw(canvas);
        StringBuilder expected = new StringBuilder();
        for (int k = 0; k < 9; k++) expected.append(k == 4 ? placed : "---------");
        expected.append(next);
        StringBuilder drawn = new StringBuilder();
        ShadowCanvas shadow = shadowOf(canvas);
        for (int e = 0; e < shadow.getTextHistoryCount(); e++) {
            String letter = shadow.getDrawnTextEvent(e).text;
            drawn.append(letter.isEmpty() ? "-" : letter);
        }
        assertEquals(expected.toString().toUpperCase(), drawn.toString());
    }
}
