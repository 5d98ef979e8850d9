package com.melteno.wordjigsaw;

import android.content.Context;

/**
 * The crossword's words dialog: the help dialog (same list, definitions lookup, zoom and close
 * buttons) under the words title, listing only the words given to setWords.
 */
public class WordsView2 extends HelpView {

    public WordsView2(Context context, int width, int height) {
        super(context, width, height);
        tvTitle.setText(R.string.words);
        clear();
    }
}
