/*
 * Builds a word puzzle by filling the cell lines laid out by Grid with dictionary words that agree
 * on their shared letters. The constructor turns each grid line into a WordLine, sorts the lines
 * by difficulty and stamps every cell with the indexes of its lines. complete then places words
 * one by one into the shared letter field. When a line has no match, setWord refills a crossing
 * line through changeWord and retries, with levelsCounter and globalCounter bounding the
 * recursion. A finished field is cut into fragments and serialized for getCrossword, and
 * clearCrossword resets everything before another attempt.
 */
package com.melteno.wordjigsaw.crossword;

import android.content.Context;
import android.util.Log;

import com.melteno.wordjigsaw.settings.GameSettings;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

public class Crossword2 {

    /**
     * Per-placement recursion budget: complete resets levelsCounter to this before each top-level
     * setWord, and every setWord call spends one.
     */
    static final int LEVELS_COUNTER_MAX = 10;
    /**
     * Multiplied by the number of lines to give the whole attempt's setWord budget, e.g. 12 lines
     * allow 300 calls.
     */
    static final int GLOBAL_COUNTER = 25;

    /**
     * Every field cell in row-major order, filled by createFragments.
     */
    public StringBuilder cwString = new StringBuilder();
    /**
     * Comma-separated fragment strings in fragment row-major order.
     */
    public StringBuilder fragmentsStr = new StringBuilder();

    /**
     * One word per WordLine in sorted order, empty words included, as handed to writeUsedWords.
     */
    String[] allWordsArr;

    private final String emptyL = "-";  //puzzles constants

    private final int cwColumns, cwRows; //crossword
    int frRows, frColumns;

    private final Vector<WordLine> wordLines;  //horizontal and vertical words in crossword
    /**
     * Maps a wordId to its index in wordLines; since wordId is renumbered to the sorted index,
     * entry i holds i.
     */
    private final Vector<Integer> wordLinesIds; //indexes for words in wordLines vector
    /**
     * Only words longer than two letters from oriented lines; complete compares its size with
     * wordLines to spot lines left unfilled.
     */
    private final Vector<String> allWords; //[horWords+verWords]

    private final String[][] field;  //playing field
    Dictionary dict; //vocabulary
    private int levelsCounter, globalCounter;

    StringBuilder[][] fragmentsArr;
    String[][] cwArray;
    public StringBuilder horWords;
    public StringBuilder verWords;

    public Crossword2(Context context, Dictionary dict, int cwRows, int cwColumns, int frRows, int frColumns){
        //gen grid
        this.dict = dict;
        wordLines = new Vector<>();
        wordLinesIds = new Vector<>();
        allWords = new Vector<>();
        horWords = new StringBuilder();
        verWords = new StringBuilder();
        Grid grid = new Grid(context, cwRows, cwColumns);
        grid.generation();

        this.cwColumns = cwColumns;
        this.cwRows = cwRows;
        this.frColumns = frColumns;
        this.frRows = frRows;

        // Integer division gives the fragment grid, e.g. a 10x10 crossword with 5x5 fragments
        // yields 2x2 fragment builders.
        fragmentsArr = new StringBuilder[cwRows / frRows][cwColumns / frColumns];
        for (int i = 0; i < cwRows / frRows; i++) {
            for (int j = 0; j < cwColumns / frColumns; j++) {
                fragmentsArr[i][j] = new StringBuilder();
            }
        }

        cwArray = new String[cwRows][cwColumns];
        for (int i = 0; i < cwRows; i++) {
            for (int j = 0; j < cwColumns; j++) {
                cwArray[i][j] = "-";
            }
        }

        field = new String[cwRows][cwColumns];
        for (int i = 0; i < cwRows; i++) {
            for (int j = 0; j < cwColumns; j++) {
                field[i][j] = emptyL;
            }
        }

        //init of words from grid
        for (int i = 0; i < grid.getWordLines().size(); i++) {
            WordLine wl = new WordLine();
            Vector<Grid.GridCell> oneWordLine = grid.getWordLines().elementAt(i);
            int or = -1;
            // Orientation is judged from the first three cells, so every grid line needs at least
            // three. A CROSSING cell fits either test; if all three are crossings, the vertical
            // test below wins. If neither test matches, or stays -1 and complete skips the line.
            if ((oneWordLine.elementAt(0).orient == Grid.HORIZONTAL || oneWordLine.elementAt(0).orient == Grid.CROSSING) &&
                    (oneWordLine.elementAt(1).orient == Grid.HORIZONTAL || oneWordLine.elementAt(1).orient == Grid.CROSSING) &&
                    (oneWordLine.elementAt(2).orient == Grid.HORIZONTAL || oneWordLine.elementAt(2).orient == Grid.CROSSING)) {
                or = Grid.HORIZONTAL;
            }
            if ((oneWordLine.elementAt(0).orient == Grid.VERTICAL || oneWordLine.elementAt(0).orient == Grid.CROSSING) &&
                    (oneWordLine.elementAt(1).orient == Grid.VERTICAL || oneWordLine.elementAt(1).orient == Grid.CROSSING) &&
                    (oneWordLine.elementAt(2).orient == Grid.VERTICAL || oneWordLine.elementAt(2).orient == Grid.CROSSING)) {
                or = Grid.VERTICAL;
            }
            wl.cells = oneWordLine;
            wl.word = "";
            wl.orient = or;
            wl.wordId = i;

            // Each crossing cell adds 100 and the length's distance from 5 is added, e.g. a 7-cell
            // line with two crossings scores 202 and a plain 5-cell line scores 0, so heavily
            // crossed lines sort first.
            int difficult = 0;
            for (int j = 0; j < wl.cells.size(); j++) {
                if (wl.cells.elementAt(j).orient == Grid.CROSSING) {
                    difficult = difficult + 100;
                }
            }
            wl.lineDifficult = difficult + Math.abs(wl.cells.size() - 5);
            wordLines.add(wl);
        }
        //order wordLines by lineDifficult (descending) and update wordId as wordsLinesId
        Collections.sort(wordLines, new Comparator<WordLine>() {
            public int compare(WordLine w1, WordLine w2) {
                return w2.getLineDifficult().compareTo(w1.getLineDifficult());
            }
        });
        // Renumbering to the sorted position makes wordLines.get(wordId) return the line itself,
        // which changeWord relies on.
        for (int i = 0; i < wordLines.size(); i++) {
            wordLines.get(i).wordId = i;
        }
        wordLinesIds.setSize(wordLines.size());
        for (int i = 0; i < wordLines.size(); i++) {
            wordLinesIds.set(wordLines.elementAt(i).wordId, i);
        }

        // Cells of a horizontal line get its index in horId and cells of a vertical line get it in
        // verId, so a crossing cell carries both; lines with orient -1 stamp nothing.
        for (int i = 0; i < wordLines.size(); i++) {
            if (wordLines.elementAt(i).orient == Grid.HORIZONTAL) {
                for (int j = 0; j < wordLines.elementAt(i).cells.size(); j++) {
                    wordLines.elementAt(i).cells.elementAt(j).horId = i;
                }
            }
            if (wordLines.elementAt(i).orient == Grid.VERTICAL) {
                for (int j = 0; j < wordLines.elementAt(i).cells.size(); j++) {
                    wordLines.elementAt(i).cells.elementAt(j).verId = i;
                }
            }
        }

        levelsCounter = LEVELS_COUNTER_MAX;
        globalCounter = wordLines.size() * GLOBAL_COUNTER;
    }

    public boolean complete() {
        Vector<Integer> hor = new Vector<>();
        Vector<Integer> ver = new Vector<>();
        for (int i = 0; i < wordLines.size(); i++) {
            if (wordLines.elementAt(i).orient == Grid.HORIZONTAL) {
                hor.add(i);
            } else if (wordLines.elementAt(i).orient == Grid.VERTICAL) {
                ver.add(i);
            }
        }

        boolean flag = true;
        // Alternates horizontal and vertical lines in sorted order (h0, v0, h1, v1, ...) and stops
        // at the first failed placement; lines with orient -1 are in neither list and stay empty.
        for (int i = 0; (i < hor.size() || i < ver.size()) && flag; i++) {
            // Resetting before each placement gives every top-level word its own depth budget,
            // while globalCounter keeps falling across the whole attempt.
            levelsCounter = LEVELS_COUNTER_MAX;
            if (i < hor.size())
                flag = setWord(wordLines.get(hor.elementAt(i)), hor.elementAt(i));
            levelsCounter = LEVELS_COUNTER_MAX;
            if (i < ver.size() && flag) {
                flag = setWord(wordLines.get(ver.elementAt(i)), ver.elementAt(i));
            }
        }

        createAllWordsArr();
        // A line that is empty, two letters or shorter, or unoriented adds nothing to allWords, so
        // any such line makes the sizes differ and fails the attempt.
        if (wordLines.size() == allWords.size()) {
            flag = checkRepeat() && flag;
        } else
            flag = false;
        // Fragments are built only on success; on failure the caller is expected to run
        // clearCrossword before trying again.
        if (flag && (globalCounter >= 0)) {
            createFragments();
            return true;
        }
        return false;
    }

    /**
     * Spends one from both counters, then asks the dictionary for a word fitting the line's
     * current mask, so letters already placed by crossing lines constrain it; the dictionary drops
     * the returned word so it cannot repeat until restore.
     */
    boolean setWord(WordLine wordLine, int linePoint) {
        levelsCounter = levelsCounter - 1;
        globalCounter = globalCounter - 1;
        if (levelsCounter < 0) return false;

        if (globalCounter < 0) return false;

        //set word for current wordLine
        boolean flag = true;
        String prototypeWord = getMask(wordLine.cells);
        String word = dict.getWord(prototypeWord);
        if (!word.equals(Dictionary.err)) {
            for (int i = 0; i < word.length(); i++) {
                field[wordLine.cells.elementAt(i).row][wordLine.cells.elementAt(i).column] = word.substring(i, i + 1);
            }
            wordLines.get(linePoint).word = word;
        } else {
            //word not found, change another crossed word (random)
            Vector<WordLine> cross = getCrossing(wordLine);
            // With no filled crossing line there is nothing to swap out, so the placement fails.
            if (cross.size() < 1) return false;
            WordLine rand = cross.get(random(0, cross.size()));
            boolean fl = changeWord(rand, linePoint);
            if (!fl) return false;
            // Retries the same line against the refilled neighbour; the counters spent in each
            // call are what end this recursion.
            flag = setWord(wordLine, linePoint);
            if (!flag) return false;
        }
        return flag;
    }

    /**
     * Clears the chosen line's word, blanks its cells unless another filled line still owns the
     * letter, then refills it through setWord under its own wordId, so the new word still matches
     * any crossing words left in place.
     */
    boolean changeWord(WordLine wordLineC, int linePoint) {
        //give the old word back to the dictionary
        dict.backWord(wordLines.get(wordLineC.wordId).word);

        if (levelsCounter < 0) return false;

        if (globalCounter < 0) return false;

        //clear old word
        wordLineC.word = "";
        wordLines.get(wordLineC.wordId).word = "";

        for (int i = 0; i < wordLineC.cells.size(); i++) {
            if (wordLineC.orient == Grid.HORIZONTAL) {
                // A cell with a crossing partner is blanked only when that partner has no word and
                // is a different line; a letter shared with a filled crossing word stays.
                if (wordLineC.cells.elementAt(i).verId != -1) {
                    if (wordLines.elementAt(wordLineC.cells.elementAt(i).verId).word.equals("")
                            && (wordLines.elementAt(wordLineC.cells.elementAt(i).verId).wordId != wordLineC.wordId)) {
                        field[wordLineC.cells.elementAt(i).row][wordLineC.cells.elementAt(i).column] = "-";
                    }
                } else {
                    field[wordLineC.cells.elementAt(i).row][wordLineC.cells.elementAt(i).column] = "-";
                }
            } else if (wordLineC.orient == Grid.VERTICAL) {
                if (wordLineC.cells.elementAt(i).horId != -1) {
                    if (wordLines.elementAt(wordLineC.cells.elementAt(i).horId).word.equals("")
                            && (wordLines.elementAt(wordLineC.cells.elementAt(i).horId).wordId != wordLineC.wordId)) {
                        field[wordLineC.cells.elementAt(i).row][wordLineC.cells.elementAt(i).column] = "-";
                    }
                } else {
                    field[wordLineC.cells.elementAt(i).row][wordLineC.cells.elementAt(i).column] = "-";
                }
            }
        }
        return setWord(wordLineC, wordLineC.wordId);
    }

    /**
     * Compares every ordered pair, so any duplicate fails, including two lines both left with an
     * empty word.
     */
    boolean checkRepeat() {
        for (int i = 0; i < wordLines.size(); i++) {
            for (int j = 0; j < wordLines.size(); j++) {
                if ((i != j)) {
                    if (wordLines.elementAt(i).word.equals(wordLines.elementAt(j).word)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads the line's cells from the field in order, e.g. cells holding "C", "-", "T" give "C-T",
     * where '-' matches any letter in Dictionary.getWord.
     */
    String getMask(Vector<Grid.GridCell> cells) {
        StringBuilder mask = new StringBuilder();
        for (int j = 0; j < cells.size(); j++) {
            int row = cells.elementAt(j).row;
            int column = cells.elementAt(j).column;
            mask.append(field[row][column]);
        }
        return mask.toString();
    }

    /**
     * Collects only crossing lines that already hold a word, since only those can be cleared and
     * refilled; a line crossed twice by the same partner adds it twice.
     */
    Vector<WordLine> getCrossing(WordLine wordLine) {
        Vector<WordLine> result = new Vector<>();
        for (int i = 0; i < wordLine.cells.size(); i++) {
            if (wordLine.cells.elementAt(i).orient == Grid.CROSSING) {
                if ((wordLine.orient == Grid.HORIZONTAL) && (!wordLines.elementAt(wordLinesIds.elementAt(wordLine.cells.elementAt(i).verId)).word.equals(""))) {
                    result.add(wordLines.elementAt(wordLinesIds.elementAt(wordLine.cells.elementAt(i).verId)));
                } else if ((wordLine.orient == Grid.VERTICAL) && (!wordLines.elementAt(wordLinesIds.elementAt(wordLine.cells.elementAt(i).horId)).word.equals(""))) {
                    result.add(wordLines.elementAt(wordLinesIds.elementAt(wordLine.cells.elementAt(i).horId)));

                }
            }
        }
        return result;
    }

    /**
     * Logs the field one row per entry, with '-' for empty cells.
     */
    void printField() {
        for (int i = 0; i< cwRows; i++) {
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < cwColumns; j++) {
                s.append(field[i][j]);
            }
            Log.i("cw_ready2: crossword: ", s.toString());
        }
    }

    /**
     * Resets field, words, strings and both counters and refills the dictionary's simple buckets,
     * so complete can run again on the same grid; fragmentsArr is sized from GameSettings section
     * counts here, not from the grid division.
     */
    public void clearCrossword() {
        for (int i = 0; i < cwRows; i++) {
            for (int j = 0; j < cwColumns; j++) {
                this.field[i][j] = "-";
            }
        }

        for (int i = 0; i < wordLines.size(); i++) {
            wordLines.get(i).word = "";
            wordLines.get(i).oldWord = "";
        }
        allWords.clear();
        levelsCounter = LEVELS_COUNTER_MAX;
        globalCounter = wordLines.size() * GLOBAL_COUNTER;

        fragmentsArr = new StringBuilder[GameSettings.numOfSectionsV][GameSettings.numOfSectionsH];
        for (int i = 0; i < GameSettings.numOfSectionsV; i++) {
            for (int j = 0; j < GameSettings.numOfSectionsH; j++) {
                fragmentsArr[i][j] = new StringBuilder();
            }
        }
        this.cwString = new StringBuilder();
        this.fragmentsStr =  new StringBuilder();
        this.horWords = new StringBuilder();
        this.verWords = new StringBuilder();
        dict.restore();
    }

    /**
     * E.g. random(0, 3) yields 0, 1 or 2; max must exceed min or nextInt throws
     * IllegalArgumentException.
     */
    int random(int min, int max) { //range: [min, max)
        return new Random().nextInt(max - min) + min;
    }

    private void createFragments(){
        // cwArray now refers to the same array as field, not a copy.
        cwArray = field;
        for (int i = 0; i < cwRows; i++) {
            for (int j = 0; j < cwColumns; j++) {
                // Cell (i, j) goes to fragment (i / frRows, j / frColumns), e.g. with 3x3
                // fragments cell (4, 7) lands in fragment (1, 2), giving each fragment its cells
                // row by row.
                int fragmentRow = (int) Math.floor((float) i/frRows);
                int fragmentColumn = (int) Math.floor((float)j/frColumns);
                fragmentsArr[fragmentRow][fragmentColumn].append(cwArray[i][j]);
            }
        }
        for (int i = 0; i < cwRows / frRows; i++) {
            for (int j = 0; j < cwColumns / frColumns; j++) {
                fragmentsStr.append(fragmentsArr[i][j]);
                fragmentsStr.append(",");
            }
        }
        // Drops the trailing comma left by the loop.
        fragmentsStr.deleteCharAt(fragmentsStr.length()-1);

        for (int i = 0; i < cwRows; i++) {
            for (int j = 0; j < cwColumns; j++) {
                cwString.append(cwArray[i][j]);
            }
        }
    }

    /**
     * Appends to horWords and verWords without clearing them, so only clearCrossword keeps a
     * second call from adding to earlier lists.
     */
    void createAllWordsArr() {
        allWordsArr = new String[wordLines.size()];
        for (int i = 0; i < wordLines.size(); i++) {
            if (wordLines.elementAt(i).orient == Grid.HORIZONTAL) {
                if (wordLines.elementAt(i).word.length() > 2) {
                    allWords.add(wordLines.elementAt(i).word);
                }
                horWords.append(wordLines.elementAt(i).word);
                horWords.append(",");
            }
            if (wordLines.elementAt(i).orient == Grid.VERTICAL) {
                if (wordLines.elementAt(i).word.length() > 2) {
                    allWords.add(wordLines.elementAt(i).word);
                }
                verWords.append(wordLines.elementAt(i).word);
                verWords.append(",");
            }
            allWordsArr[i] = wordLines.elementAt(i).word;
        }
        // Dropping the trailing comma needs at least one horizontal and one vertical line; an
        // empty builder makes deleteCharAt throw StringIndexOutOfBoundsException.
        horWords.deleteCharAt(horWords.length()-1);
        verWords.deleteCharAt(verWords.length()-1);
    }

    public void writeUsedWords() {
        dict.writeUsedWords(allWordsArr);
    }

    /**
     * Four semicolon-separated parts: fragments, the full grid string, horizontal words, vertical
     * words, each list comma-separated.
     */
    public String getCrossword() {
        return fragmentsStr + ";" + cwString.toString() + ";" + horWords.toString() + ";" + verWords.toString();
    }

    /**
     * Rebuilds every row and column as a string, splits on '-' and keeps runs longer than two
     * letters, then sorts both those runs and allWords and compares them pair by pair, logging
     * each pair with "!" marking a missing side.
     */
    public boolean checkCorrect() {
        StringBuilder log = new StringBuilder();

        Collections.sort(allWords, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        Vector<String> fieldWords = new Vector<>();
        for (int i = 0; i < cwRows; i++) {
            StringBuilder str = new StringBuilder();
            for (int j = 0; j < cwColumns; j++) {
                str.append(field[i][j]);
            }
            String[] words = str.toString().split("-");
            for (String w : words) {
                if (w.length() > 2) {
                    fieldWords.add(w);
                }
            }
        }

        for (int i = 0; i < cwColumns; i++) {
            StringBuilder str = new StringBuilder();
            for (int j = 0; j < cwRows; j++) {
                str.append(field[j][i]);
            }
            String[] words = str.toString().split("-");
            for (String w : words) {
                if (w.length() > 2) {
                    fieldWords.add(w);
                }
            }
        }

        Collections.sort(fieldWords, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        boolean res = true;
        for (int i = 0; i < Math.max(allWords.size(), fieldWords.size()) ; i++) {
            log.append(i < allWords.size() ? allWords.elementAt(i) : "!");
            log.append(" => ");
            log.append(i < fieldWords.size() ? fieldWords.elementAt(i) : "! ");
            log.append("; ");
            // Once a mismatch or a count difference is found the result stays false, while logging
            // continues to the longer list's end.
            if (!res || i >= allWords.size() || i >= fieldWords.size()
                    || !allWords.elementAt(i).equals(fieldWords.elementAt(i))) res = false;
        }
        Log.i("cw_ready2: ", log.toString());
        return res;
    }

    /**
     * One grid line and the word currently placed on it.
     */
    private static class WordLine {
        Vector<Grid.GridCell> cells; //set of cells. from left to right for horizontal words and from up to down for vertical words (cls.orient = =0/1)
        String word;   //word for elements of current wordLine
        String oldWord;
        int orient;    // 0-horizontal; 1-vertical
        int wordId;    // id for word
        int lineDifficult;

        WordLine()
        {
            cells = new Vector<>();
            word = "";
            oldWord = "";
            // The placeholder UNDEF_ORIENT matches neither HORIZONTAL nor VERTICAL until the
            // constructor sets it.
            orient = Grid.UNDEF_ORIENT;
            wordId = -1;
            lineDifficult = 0;
        }

        /**
         * Debug text of the line's fields, without its cells.
         */
        String getString() {
            StringBuilder str = new StringBuilder();
            str.append("{word=");
            str.append(word);
            str.append("|oldWord=");
            str.append(oldWord);
            str.append("|orient=");
            str.append(orient);
            str.append("|wordId=");
            str.append(wordId);
            str.append("|lineDifficult=");
            str.append(lineDifficult);
            str.append("}");
            return str.toString();
        }

        /**
         * Boxed so the sort comparator can call compareTo.
         */
        Integer getLineDifficult() {
            return lineDifficult;
        }
    }
}
