/*
 * Builds and drives the game's help dialog: a title, a scrollable help text with inline icons
 * followed by a sorted, clickable word list, a hidden definitions pane, and a bottom bar with
 * zoom, back and close buttons. The constructor builds every view once and sizes each from the
 * dialog's width and height. setWords then fills the word list, show opens the dialog, and clear
 * resets the panes. Tapping a word switches to the definitions pane and starts an AsyncTask that
 * fetches XML on a background thread and attaches the parsed entries on the UI thread. Text sizes
 * are static fields scaled by a zoom coefficient saved in SharedPreferences, so the nested
 * definition layout reads them directly.
 */
package com.melteno.wordjigsaw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melteno.wordjigsaw.elements.GameButton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HelpView {
    // preference keys
    String HELP_VIEW_PREFERENCES = "help_view_preferences";
    String ZOOM_COEF = "zoom_coef";

    // dialog vars
    int width;
    int height;

    SharedPreferences preferences;
    AlertDialog wordsViewAlert;
    Context context;

    // title
    int TITLE_HEIGHT;
    int TITLE_TEXT_SIZE;

    // bottom
    int BOTTOM_HEIGHT;
    int BUTTON_WIDTH;

    // other
    int MAIN_HEIGHT;
    /**
     * The underscore fields are base sizes at coefficient 10, and the others are the current
     * scaled sizes. They are static so that the static TextViewDefinition can read them, and each
     * new HelpView overwrites them.
     */
    static int MAIN_TEXT_SIZE;
    static int MAIN_TEXT_SIZE_MINOR;
    static int _MAIN_TEXT_SIZE;
    static int _MAIN_TEXT_SIZE_MINOR;
    static int MAIN_PADDING;
    /**
     * One step changes the coefficient by 1, which is 10% of the base size.
     */
    static int MAIN_TEXT_SIZE_STEP = 1;
    static int MAIN_TEXT_SIZE_COEF;

    // params
    String words;
    /**
     * Only the list from the latest setWords call is kept here, and zoomWords resizes only these
     * items.
     */
    Vector<TextView> tvWordItems; // all words list (for first view)
    /**
     * These are replaced at the start of every lookup by the background task. textViews holds only
     * error messages from that lookup.
     */
    Vector<TextViewDefinition> tvdItems;
    Vector<TextView> textViews;

    /**
     * Sizes are computed before any view is built, because getSpannableString and the button setup
     * read them.
     */
    public HelpView(Context context, int width, int height) {
        this.width = (int) (width * 0.9);
        this.height = (int) (height * 0.9);
        preferences = context.getSharedPreferences(HELP_VIEW_PREFERENCES, Context.MODE_PRIVATE);

        // The dialog is created once and reused across show calls. Cancelling it (the back key or
        // the close button) runs this listener, which clears the thread field before interrupting
        // the old thread.
        wordsViewAlert = new AlertDialog.Builder(context).create();
        wordsViewAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (thread != null) {
                    Thread tmp = thread;
                    thread = null;
                    tmp.interrupt();
                }
            }
        });
        this.context = context;

        // size for dialog
        wordsViewAlert.getWindow().setLayout(this.width, this.height);

        // size for title
        TITLE_HEIGHT = (int) (this.height * 0.09);
        TITLE_TEXT_SIZE = (int) (TITLE_HEIGHT * 0.6);

        // size for bottom
        BOTTOM_HEIGHT = (int) (this.height * 0.09);
        BUTTON_WIDTH = this.width / 4;

        // Falls back to 10 (100%) when no zoom has been saved yet.
        MAIN_TEXT_SIZE_COEF = preferences.getInt(ZOOM_COEF, 10);

        // size for main
        MAIN_HEIGHT = this.height - TITLE_HEIGHT - BOTTOM_HEIGHT;
        // Worked example for a 900x1800 dialog: the title is 162 high, so the title text is 97 and
        // the main base size is 48. MAIN_HEIGHT is 1800-162-162=1476, the minor base is 29 and the
        // padding is 9. With coefficient 12 the sizes become 48*12/10=57 and 29*12/10=34, because
        // multiplying before the integer division truncates only once.
        _MAIN_TEXT_SIZE = (int) (TITLE_TEXT_SIZE * 0.5);
        MAIN_TEXT_SIZE = _MAIN_TEXT_SIZE * MAIN_TEXT_SIZE_COEF / 10;
        _MAIN_TEXT_SIZE_MINOR = (int) (MAIN_HEIGHT * 0.02);
        MAIN_TEXT_SIZE_MINOR = _MAIN_TEXT_SIZE_MINOR * MAIN_TEXT_SIZE_COEF / 10;
        MAIN_PADDING = (int) (this.width * 0.01);

        // main layer for view
        llWordsView = new LinearLayout(context);
        llWordsView.setOrientation(LinearLayout.VERTICAL);
        llWordsView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                this.height));

        // title text view
        tvTitle = new TextView(context);
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvTitle.setBackgroundColor(context.getResources().getColor(R.color.titleBackground));
        tvTitle.setTextColor(context.getResources().getColor(R.color.titleText));
        tvTitle.setAllCaps(true);
        tvTitle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        tvTitle.setText(R.string.reference);
        tvTitle.setHeight(TITLE_HEIGHT);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);

        // scroll view for words
        svWords = new ScrollView(context);
        svWords.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MAIN_HEIGHT));

        // layer for all word items
        llWords = new LinearLayout(context);
        llWords.setOrientation(LinearLayout.VERTICAL);
        llWords.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llWords.setGravity(Gravity.CENTER_HORIZONTAL);
        llWords.setBackgroundColor(context.getResources().getColor(R.color.spaceBackground));

        // help text view
        tvText = new TextView(context);
        // The icon bounds inside the spannable depend on MAIN_TEXT_SIZE, which is why this runs
        // after the sizes are computed.
        tvText.setText(getSpannableString());
        // Like the title and buttons, the size is in px.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE_MINOR);
        tvText.setTextColor(ResourcesCompat.getColor(
                context.getResources(),
                R.color.spaceText,
                context.getTheme()));
        tvText.setGravity(Gravity.CENTER_HORIZONTAL);
        tvText.setPadding(MAIN_PADDING, 0, MAIN_PADDING, 0);
        llWords.addView(tvText);

        // adding layer to scroll view
        svWords.addView(llWords);

        // scroll view for definitions
        svDefinitions = new ScrollView(context);
        svDefinitions.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MAIN_HEIGHT));
        svDefinitions.setPadding(MAIN_PADDING, 0, MAIN_PADDING, 0);

        // layer for definitions
        llDefinitions = new LinearLayout(context);
        llDefinitions.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llDefinitions.setOrientation(LinearLayout.VERTICAL);
        llDefinitions.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llDefinitions.setGravity(Gravity.CENTER_HORIZONTAL);
        llDefinitions.setBackgroundColor(context.getResources().getColor(R.color.spaceBackground));

        // adding layer to scroll view
        svDefinitions.addView(llDefinitions);
        svDefinitions.setVisibility(View.GONE);

        // bottom layer for buttons
        llBottom = new LinearLayout(context);
        llBottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                BOTTOM_HEIGHT));
        // A single LayoutParams instance is shared by all four buttons, which gives each one the
        // same width and height.
        final LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
                BUTTON_WIDTH,
                BOTTOM_HEIGHT);
        llBottom.setBackgroundColor(context.getResources().getColor(R.color.buttonBackgroundNeutral));

        // button smaller size view
        gbSmaller = new GameButton(context);
        gbSmaller.setBackgroundColor(context.getResources().getColor(R.color.buttonBackgroundNeutral));
        gbSmaller.setButtonIcon(ResourcesCompat.getDrawable(
                context.getResources(),
                R.drawable.zoom_out,
                context.getTheme()));
        gbSmaller.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (BOTTOM_HEIGHT * 0.5));
        gbSmaller.setLayoutParams(buttonLP);
        gbSmaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomWords(false);
            }
        });

        // button larger size view
        gbLarger = new GameButton(context);
        gbLarger.setBackgroundColor(context.getResources().getColor(R.color.buttonBackgroundNeutral));
        gbLarger.setButtonIcon(ResourcesCompat.getDrawable(
                context.getResources(),
                R.drawable.zoom_in,
                context.getTheme()));
        gbLarger.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (BOTTOM_HEIGHT * 0.5));
        gbLarger.setLayoutParams(buttonLP);
        gbLarger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomWords(true);
            }
        });

        // button back to words view
        gbBack = new GameButton(context);
        gbBack.setBackgroundColor(context.getResources().getColor(R.color.buttonBackgroundNeutral));
        gbBack.setButtonIcon(ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.arrow_back,
                context.getTheme()));
        gbBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (BOTTOM_HEIGHT * 0.5));
        gbBack.setLayoutParams(buttonLP);
        gbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWords();
            }
        });
        // INVISIBLE rather than GONE keeps the back button's slot, so the close button stays in
        // place when back appears.
        gbBack.setVisibility(View.INVISIBLE);

        // button close view
        gbClose = new GameButton(context);
        gbClose.setBackgroundColor(context.getResources().getColor(R.color.buttonBackgroundNeutral));
        gbClose.setButtonIcon(ResourcesCompat.getDrawable(
                context.getResources(),
                R.drawable.close,
                context.getTheme()));
        gbClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (BOTTOM_HEIGHT * 0.5));
        gbClose.setLayoutParams(buttonLP);
        gbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() is used so the cancel listener above runs.
                wordsViewAlert.cancel();
            }
        });

        // adding
        llBottom.addView(gbSmaller);
        llBottom.addView(gbLarger);
        llBottom.addView(gbBack);
        llBottom.addView(gbClose);
        llWordsView.addView(tvTitle);
        llWordsView.addView(svWords);
        llWordsView.addView(svDefinitions);
        llWordsView.addView(llBottom);

        // set view
        wordsViewAlert.setView(llWordsView);
    }

    /**
     * Splits the comma-separated list, sorts it with String.compareTo (case-sensitive, by UTF-16
     * code units), and appends one clickable TextView per word. For example, "b,a,c" shows a, b,
     * c. Duplicates stay. Because items are appended to llWords, calling clear first keeps a new
     * list from stacking under an old one.
     */
    public void setWords(String words) {
        this.words = words;
        String[] wordsArray = words.split(",");
        Arrays.sort(wordsArray, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        tvWordItems = new Vector<>();
        for (String word : wordsArray) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(word);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE);
            tv.setTextColor(context.getResources().getColor(R.color.spaceText));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped word is read back from the view's own text, so the lookup uses
                    // exactly the string shown in the list.
                    String word = (String) ((TextView) v).getText();
                    showDefinition(word);
                }
            });
            tvWordItems.add(tv);
            llWords.addView(tv);
        }
    }

    /**
     * The definitions pane becomes visible at once but stays empty until the task's onPostExecute
     * adds the results. The task is kept in request so that showWords can cancel it.
     */
    private void showDefinition(String word) {
        svDefinitions.setVisibility(View.VISIBLE);
        gbBack.setVisibility(View.VISIBLE);

        request = new AsyncRequest().execute(word);

        svWords.setVisibility(View.GONE);
    }

    private void showWords() {
        svWords.setVisibility(View.VISIBLE);
        svDefinitions.setVisibility(View.GONE);
        gbBack.setVisibility(View.INVISIBLE);
        // A lookup still running is cancelled and the previous word's definitions are dropped
        // here, so the next lookup starts from an empty pane.
        if (request != null) request.cancel(false);
        llDefinitions.removeAllViews();
    }

    /**
     * Builds the help text, then overlays each marker listed in ReplacesModel with an ImageSpan of
     * its drawable. The marker characters stay in the text, and the icon is drawn over their
     * range.
     */
    private SpannableString getSpannableString() {
        SpannableString text = new SpannableString("Головоломка \"Кросс — Пазл\" представляет собой кроссворд, разделённый на фрагменты. Цель игры — восстановить исходный кроссворд.\n\n" +
                "Игровое пространство состоит из двух элементов: поле кроссворда и область фрагментов.\n\n" +
                "Перемещайте фрагменты из области фрагментов в поле кроссворда так, чтобы получился кроссвод.\n\n" +
                "Фрагменты, которые уже перемещены на поле, можно передвигать на другие секции поля или обратно в область фрагментов.\n\n" +
                "Если не знаете какой фрагмент переместить в тот или иной сектор поля кроссворда — воспользуйтесь подсказкой (нажмите %hint%, а затем \"подсказать фрагмент\"). Стоимость подсказки — 10 монет.\n\n" +
                "Монеты вручаются за каждый верно восстановленный кроссворд. Также ежедневно вручается 50 монет за вход в игру. Если этого не достаточно, то можно получить монеты за просмотр рекламного ролка (нажмите %hint%, а затем \"получить подсказки\").\n\n" +
                "Если кроссворд разгадан неверно — можно по желанию посмотреть свои ошибки. Но в этом случае будет потрачено 10 монет.\n\n" +
                "Удачи!");
        for (int i = 0; i < ReplacesModel.values().length; i++) {
            ReplacesModel rm = ReplacesModel.values()[i];

            // get image
            Drawable myDrawable = ResourcesCompat.getDrawable(
                    context.getResources(),
                    rm.getImg(),
                    (context).getTheme());
            if (myDrawable != null) {
                // The bounds scale with the word text size. For MAIN_TEXT_SIZE 48 they are (0,
                // -12, 60, 48), a 60x60 icon raised by 12 pixels so it sits level with the
                // surrounding line.
                myDrawable.setBounds(
                        0,
                        (int) (MAIN_TEXT_SIZE * -0.25),
                        (int) (MAIN_TEXT_SIZE * 1.25),
                        MAIN_TEXT_SIZE);
            }

            // replace all images
            String strReplaced = rm.getStrReplaced();
            int strReplacedLength = strReplaced.length();
            int start = 0;
            // A new ImageSpan is made for each occurrence, because setting the same span object
            // again would move it rather than add a second one. The search resumes one character
            // after each match. When no match is left, start is set to the text length, which ends
            // the loop. The two "%hint%" markers therefore get two spans.
            while (start < text.length()) {
                ImageSpan span = new ImageSpan(myDrawable);
                start = text.toString().indexOf(strReplaced, start);
                if (start > -1) {
                    text.setSpan(span, start, start + strReplacedLength, Spanned.SPAN_COMPOSING);
                    start = start + 1;
                } else {
                    start = text.length();
                }
            }
        }
        return text;
    }

    /**
     * Keeps the coefficient between 5 and 20 (50% to 200%), so a click at either limit leaves it
     * unchanged. The sizes are recomputed from the base sizes, e.g. base 48 at coefficient 11
     * gives 52. The value is saved with apply(), which writes asynchronously.
     */
    private void zoomWords(boolean zoom) {
        if (zoom) {
            if (MAIN_TEXT_SIZE_COEF < 20)
                MAIN_TEXT_SIZE_COEF += MAIN_TEXT_SIZE_STEP;
        } else {
            if (MAIN_TEXT_SIZE_COEF > 5)
                MAIN_TEXT_SIZE_COEF -= MAIN_TEXT_SIZE_STEP;
        }

        MAIN_TEXT_SIZE = _MAIN_TEXT_SIZE * MAIN_TEXT_SIZE_COEF / 10;
        MAIN_TEXT_SIZE_MINOR = _MAIN_TEXT_SIZE_MINOR * MAIN_TEXT_SIZE_COEF / 10;

        preferences.edit().putInt(ZOOM_COEF, MAIN_TEXT_SIZE_COEF).apply();

        // set text size
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE_MINOR);
        tvText.setText(getSpannableString());
        tvText.invalidate();
        // The word list and the shown definitions take the new sizes too.
        if (tvWordItems != null)
            for (TextView tv : tvWordItems) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE);
        // TextViewDefinition overrides invalidate to re-read the static sizes, so this call
        // resizes each definition on screen.
        if (tvdItems != null)
            for (TextViewDefinition tvd : tvdItems) tvd.invalidate();
        llWords.invalidate();
        svWords.invalidate();
    }

    public void show() {
        wordsViewAlert.show();
    }

    /**
     * Empties both panes and returns to the word-list state with the back button hidden, ready for
     * the next setWords call.
     */
    public void clear() {
        llDefinitions.removeAllViews();
        llWords.removeAllViews();
        svWords.setVisibility(View.VISIBLE);
        svDefinitions.setVisibility(View.GONE);
        gbBack.setVisibility(View.INVISIBLE);
    }

    /**
     * doInBackground runs off the UI thread and only builds views and collects them in the shared
     * vectors. onPostExecute attaches them on the UI thread. The Integer result is always null and
     * is unused.
     */
    private class AsyncRequest extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... word) {
            // find definitions
            textViews = new Vector<>();
            tvdItems = new Vector<>();
            String wordToSearch = word[0];
            try {
                XmlPullParserFactory parserFactory;
                parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                XmlPullParser parser = parserFactory.newPullParser();

                String urlToConnect = "http://definitions.example/get_definition.php?word=%word%&lang=rus";
                // The word is URL-encoded as UTF-8 before it replaces the %word% placeholder, so
                // spaces and Cyrillic letters survive in the query.
                urlToConnect = urlToConnect.replace("%word%", URLEncoder.encode(wordToSearch, "UTF-8"));
                URL url = new URL(urlToConnect);
                // The connection is wrapped by Firebase Performance instrumentation, so the
                // request's timing is recorded. The wrapper is still used as an HttpURLConnection.
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setRequestMethod("GET");
                con.setDoOutput(false);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                con.setRequestProperty("Accept", "*/*");
                con.connect();

                // A null encoding lets the parser take the charset from the XML declaration.
                parser.setInput(con.getInputStream(), null);
                // Walks every parser event until the end of the document. Each start tag named
                // "word" becomes one definition entry, built from its name, pos, definition and
                // see_more attributes.
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("word")) {
                            String wordName = parser.getAttributeValue(null, "name");
                            // In the response, backslashes separate items. In pos they become ",
                            // ", so "noun\fem" reads "noun, fem". In the definition they become
                            // line breaks.
                            String wordPos = parser.getAttributeValue(null, "pos").replace("\\", ", ");
                            String wordDefinition = parser.getAttributeValue(null, "definition").replace("\\", "\n");
                            String wordSeeMore = parser.getAttributeValue(null, "see_more");
                            TextViewDefinition itemElement = new TextViewDefinition(context, wordName, wordPos, wordDefinition, wordSeeMore);
                            tvdItems.add(itemElement);
                        }
                    }
                    parser.next();
                }
                con.disconnect();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                TextView tvMessage = new TextView(context);
                tvMessage.setText("Непредвиденная ошибка");
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE_MINOR);
                textViews.add(tvMessage);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                TextView tvMessage = new TextView(context);
                tvMessage.setText("Непредвиденная ошибка");
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE_MINOR);
                textViews.add(tvMessage);
            } catch (IOException e) {
                e.printStackTrace();
                TextView tvMessage = new TextView(context);
                tvMessage.setText("Ошибка. Пожалуйста, проверьте подключение к сети Интернет");
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAIN_TEXT_SIZE_MINOR);
                textViews.add(tvMessage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            // create definitions container
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            for (int j = 0; j < textViews.size(); j++) {
                View tv = textViews.elementAt(j);
                ll.addView(tv);
            }
            for (int j = 0; j < tvdItems.size(); j++) {
                View tvd = tvdItems.elementAt(j);
                ll.addView(tvd);
            }

            llDefinitions.addView(ll);
        }
    }

    /**
     * A vertical stack of four TextViews: a bold word title at MAIN_TEXT_SIZE, then part of speech
     * in italics, the definition and the see-more text at MAIN_TEXT_SIZE_MINOR, all read from the
     * static HelpView sizes when built.
     */
    static class TextViewDefinition extends LinearLayout{ // definition for one word
        TextView tvWordTitle;
        TextView tvPos; // part of speech
        TextView tvDefinition;
        TextView tvSeeMore;

        public TextViewDefinition(Context context, String name, String pos, String definition, String seeMore) {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);
            this.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            tvWordTitle = new TextView(context);
            tvWordTitle.setText(name);
            tvWordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE);
            tvWordTitle.setTextColor(getResources().getColor(R.color.spaceText));
            tvWordTitle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            tvWordTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            tvPos = new TextView(context);
            tvPos.setText(pos);
            tvPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE_MINOR);
            tvPos.setTextColor(getResources().getColor(R.color.spaceText));

            tvPos.setTypeface(null, Typeface.ITALIC);
            tvWordTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            tvDefinition = new TextView(context);
            tvDefinition.setText(definition);
            tvDefinition.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE_MINOR);
            tvDefinition.setTextColor(getResources().getColor(R.color.spaceText));
            tvWordTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            tvSeeMore = new TextView(context);
            tvSeeMore.setText(seeMore);
            tvSeeMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE_MINOR);
            tvSeeMore.setTextColor(getResources().getColor(R.color.spaceText));
            tvWordTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            this.addView(tvWordTitle);
            this.addView(tvPos);
            this.addView(tvDefinition);
            this.addView(tvSeeMore);
        }

        @Override
        public void invalidate() {
            super.invalidate();
            tvWordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE);
            tvWordTitle.invalidate();
            tvPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE_MINOR);
            tvPos.invalidate();
            tvDefinition.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE_MINOR);
            tvDefinition.invalidate();
            tvSeeMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpView.MAIN_TEXT_SIZE_MINOR);
            tvSeeMore.invalidate();
        }
    }

    /**
     * Each constant pairs a marker in the help text with the drawable drawn over it.
     * getSpannableString iterates values(), so a new constant is picked up without other changes.
     */
    public enum ReplacesModel {
        REPLACE_1("%hint%", R.drawable.hint_with_bg); // string to replace, resource image

        private final String strReplaced;
        private final int img;

        ReplacesModel(String strReplaced, int img) {
            this.strReplaced = strReplaced;
            this.img = img;
        }

        public String getStrReplaced() {
            return strReplaced;
        }

        public int getImg() {
            return img;
        }
    }

    // threads
    private Thread thread;
    private AsyncTask<String, Integer, Integer> request;

    // views
    LinearLayout llWordsView;
    TextView tvTitle;
    ScrollView svWords;
    LinearLayout llWords;
    TextView tvText;
    ScrollView svDefinitions;
    LinearLayout llDefinitions;
    LinearLayout llBottom;
    GameButton gbSmaller;
    GameButton gbLarger;
    GameButton gbBack;
    GameButton gbClose;
}
