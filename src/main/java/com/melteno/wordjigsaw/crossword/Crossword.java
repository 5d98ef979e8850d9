/*
 * Builds a crossword as a grid of one-letter strings indexed [column][row], cuts it into equal
 * rectangular fragments and serialises both for getCrossword. The constructor fills the grid with
 * "-" and loads the word list into buckets by length. generation then takes the grid from a Grid
 * object and calls createFragments, which writes fragmentsStr and cwString. The horizontal,
 * vertical and mask helpers fill cwArray from the length buckets, with "!" marking the cell after
 * a horizontal word.
 */
package com.melteno.wordjigsaw.crossword;

import android.content.Context;
import android.util.Log;

import com.melteno.wordjigsaw.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

public class Crossword {

    private final Context context;
    int cwColumns;
    int cwRows;
    int frColumns;
    int frRows;
    /**
     * Cells hold one letter, "-" when empty, or "!" after a horizontal word.
     */
    String[][] cwArray;
    /**
     * One builder per fragment, frColumns wide and frRows tall, indexed [fragment column][fragment
     * row].
     */
    StringBuilder[][] fragmentsArr;
    StringBuilder cwString = new StringBuilder();
    StringBuilder cwCompleted = new StringBuilder();
    StringBuilder fragmentsStr = new StringBuilder();

    /**
     * Index i holds the words of length i, for i from 0 to 29.
     */
    private Vector<Vector<String>> dictionary;

    public Crossword(Context context, int columns, int rows, int frColumns, int frRows) {
        this.context =context;
        this.cwColumns = columns;
        this.cwRows = rows;
        this.frColumns = frColumns;
        this.frRows = frRows;
        // Integer division leaves no slot for cells beyond the last full fragment, so
        // createFragments needs columns and rows to be multiples of frColumns and frRows.
        fragmentsArr = new StringBuilder[columns/frColumns][rows/frRows];
        for (int i = 0; i < columns/frColumns; i++) {
            for (int j = 0; j < rows/frRows; j++) {
                fragmentsArr[i][j] = new StringBuilder();
            }
        }
        cwArray = new String[columns][rows];
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                cwArray[i][j] = "-";
            }
        }
        loadDictionary();
    }

    private void loadDictionary() {
        dictionary = new Vector<>();
        // The buckets are made up front so get(length) works; a line of 30 or more characters
        // would fall outside them.
        for (int i=0; i<30; i++) dictionary.add(new Vector<>());
        InputStream inputStream = context.getResources().openRawResource(R.raw.dictionary);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is one word, bucketed by its raw length with no trimming.
                dictionary.get(line.length()).add(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void generation() {
        // The grid built by Grid replaces the array the constructor filled with "-".
        Grid grid = new Grid(context, cwColumns, cwRows);
        grid.generation();
        cwArray = grid.gridArray;
        createFragments();
    }

        /**
         * Places a random word at column in the given row and returns the next start column, one
         * separator cell past the word, or cwColumns when fewer than 3 cells remain.
         */
        private int createHorizontal(int row, int column) {
            Random rand = new Random();
            int wordLength = 3;
            int max = cwColumns - column;
            if (max >= 3) {
                if (max != 3) {
                    if (column == 0) {
                        // At the row start the length runs from 3 to cwColumns - 5, which needs
                        // cwColumns above 7; with 10 columns it is 3 to 5.
                        wordLength = 3 + rand.nextInt(cwColumns-7);
                    } else {
                        wordLength = 3 + rand.nextInt(cwColumns - column - 3);
                        max = cwColumns-column-wordLength;
                        // If fewer than 4 cells would remain, the word grows to reach the right
                        // edge; with 10 columns from column 2, a length of 5 leaves 3, so the word
                        // becomes 8 long and ends at the edge.
                        if (max < 4) wordLength += max;
                    }
                }
                int selectedRow = rand.nextInt(this.dictionary.get(wordLength).size());
                setHorizontal(row,column,this.dictionary.get(wordLength).elementAt(selectedRow));
                // Skips the word and the "!" cell written after it.
                column += wordLength+1;
                return column;
            }
            return cwColumns;
        }

        private void createVertical() {
            // Only even columns get vertical words, each starting at row 0 and using the letters
            // already there as a mask.
            for (int column = 0; column < cwColumns; column=column+2) {
            StringBuilder word = new StringBuilder();
                for (int row = 0; row < cwRows; row++) {
                    word.append(cwArray[column][row]);
                }
                String newWord = getWordByMask(word);
                if (newWord == null) {
                    // After the full-height try, the mask is cut by one cell, then by two per step
                    // while it is at least 3 long; with 7 rows the lengths tried are 7, 6 and 4.
                    word.delete(word.length()-1,word.length());
                }
                while ((newWord == null) && (word.length()>=3)) {
                    newWord = getWordByMask(word);
                    if (newWord == null)
                        word.delete(word.length()-2,word.length());
                }
                if (newWord != null)
                    setVertical(column,0,newWord);
        }
    }

        // Picks a random dictionary word matching the mask, where '-' matches any letter
        private String getWordByMask(StringBuilder word) {
        Vector<String> words = new Vector<>();
            // Only the bucket of the mask's own length is searched, so a match is always exactly
            // as long as the mask.
            for (int i = 0; i < dictionary.get(word.length()).size(); i++) {
                String str = dictionary.get(word.length()).elementAt(i);
                int j = 0;
                // Stops at the first fixed mask letter that differs; mask c-t accepts both "cat"
                // and "cut".
                while ((j < word.length()) && ((str.charAt(j) == word.charAt(j)) || (word.charAt(j) == '-'))) {
                    j++;
                }
                if (j == word.length()) {
                    words.add(str);
                }
            }
            if (words.size() > 0) {
                int random = new Random().nextInt(words.size());
                return words.elementAt(random);
            }
        return null;
        }

        private void setHorizontal(int row, int column, String word) {
            Log.i("qwerty","row = "+row+" from = "+column+" word = "+ word);
            int max = word.length()+column;
            for (int i = column; i < max; i++) {
                Log.i("qwerty","i = "+i);
                cwArray[i][row] = String.valueOf(word.charAt(i-column));
            }
            // The end marker is skipped when the word ends at the right edge.
            if (max < cwColumns) cwArray[max][row] = "!";
        }

        /**
         * Unlike setHorizontal, this writes no end marker.
         */
        private void setVertical(int column, int row, String word) {
            int max = word.length()+row;
            for (int i = row; i < max; i++) {
                cwArray[column][i] = String.valueOf(word.charAt(i-row));
            }
        }


    private void createFragments() {


        // The outer loop is over columns, so each fragment lists its cells column by column, top
        // to bottom.
        for (int column = 0; column < cwColumns; column++)
            for (int row = 0; row < cwRows; row++) {
                // Maps a cell to its fragment; with frColumns 3, column 7 falls into fragment
                // column 2.
                int newColumn = (int) Math.floor((float)column/frColumns);
                int newRow = (int) Math.floor((float)row/frRows);
                if (cwArray[column][row].equals("!")) {
                    // End markers appear as empty cells in fragments.
                    fragmentsArr[newColumn][newRow].append("-");
                } else {
                    fragmentsArr[newColumn][newRow].append(cwArray[column][row]);
                }
            }

        for (int c = 0; c < cwColumns/frColumns; c++)
            for (int r = 0; r < cwRows/frRows; r++) {
                fragmentsStr.append(fragmentsArr[c][r]).append(",");
            }
        // Drops the trailing comma; with no fragments the builder is empty and this throws.
        fragmentsStr.deleteCharAt(fragmentsStr.length()-1);

        // This string is row by row, unlike the fragment strings, and it keeps "!".
        for (int row = 0; row < cwRows; row++)
            for (int column = 0; column < cwColumns; column++)
                cwString.append(cwArray[column][row]);
    }

    public String getCrossword() {
        // Format: comma-separated fragments, ";", then cwString, the grid row by row.
        return fragmentsStr+";"+cwString.toString();
    }
}
