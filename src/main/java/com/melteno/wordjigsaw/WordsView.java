/*
 * Shows a full-screen panel with a title bar and a scrollable list of words taken from a
 * comma-separated string; tapping a word hides the list and fills a definition panel from an XML
 * response fetched over HTTP. The view tree is built once in the constructor, and setWords adds
 * the word rows. onMeasure and onLayout give the single root child the whole area. Each tap calls
 * showDefinition, which starts a worker thread that parses the response and posts the new rows
 * back to the UI thread. AsyncRequest and TextViewDefinition are nested helpers for building
 * definition rows.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WordsView extends ViewGroup {

    Context context;
    DBManager dbManager;
    GameButton gbClose;

    /**
     * llWordsView is the only direct child; llWords sits inside svWords, and llDefinition takes
     * the list's place once a word is tapped.
     */
    LinearLayout llBottom, llWordsView, llWords, llDefinition;
    TextView tvTitle;
    ScrollView svWords;

    /**
     * Holds the most recently started definition thread; each tap overwrites it with a new one.
     */
    private Thread thread;

    /**
     * Builds the vertical tree title, then scroll(llWords), then llDefinition; the definition
     * panel starts GONE, so only the title and list show until a tap.
     */
    public WordsView(Context context, DBManager parentDBManager) {
        super(context);
        this.context = context;
        this.dbManager = parentDBManager;
        llWordsView = new LinearLayout(context);
        llWordsView.setOrientation(LinearLayout.VERTICAL);

        tvTitle = new TextView(context);
        tvTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setBackgroundColor(getResources().getColor(R.color.titleBackground));
        tvTitle.setTextColor(getResources().getColor(R.color.titleText));
        tvTitle.setAllCaps(true);
        tvTitle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        tvTitle.setText(R.string.words);

        svWords = new ScrollView(context);
        svWords.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llWords = new LinearLayout(context);
        llWords.setOrientation(LinearLayout.VERTICAL);
        llWords.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llWords.setGravity(Gravity.CENTER_HORIZONTAL);
        llWords.setBackgroundColor(getResources().getColor(R.color.spaceBackground));
        svWords.addView(llWords);

        llDefinition = new LinearLayout(context);
        llDefinition.setOrientation(LinearLayout.VERTICAL);
        llDefinition.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llDefinition.setGravity(Gravity.CENTER_HORIZONTAL);
        llDefinition.setBackgroundColor(getResources().getColor(R.color.spaceBackground));
        llDefinition.setVisibility(GONE);

        llWordsView.addView(tvTitle);
        llWordsView.addView(svWords);
        llWordsView.addView(llDefinition);
        addView(llWordsView);
    }

    /**
     * Forces every child to exactly this view's size, whatever its layout params, so a 1080x1920
     * spec measures both this view and llWordsView at 1080x1920.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Children are placed at the top-left corner with their measured size; child coordinates are
     * relative to this view, so left and top are not needed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        for (int it = 0; it < count; it++) {
            View child = getChildAt(it);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Only on a new size: setHeight asks for another layout, which would otherwise repeat every frame.
        if (changed) {
            // Title height is 9% of this view's height, truncated by the int cast: 1920 px gives
            // 172 px.
            tvTitle.setHeight((int)(getHeight() * 0.09));
            tvTitle.setWidth(getWidth());
            // Text is 60% of the height the title reports through getHeight() at this point, so a
            // 172 px title gets about 103 px text.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(tvTitle.getHeight()*0.6));
        }

    }

    /**
     * Each call appends rows without clearing earlier ones. "cat,dog" makes two rows; spaces are
     * not trimmed, so "cat, dog" makes a row whose text starts with a space. An empty string still
     * makes one empty row, because split returns a single empty element.
     */
    public void setWords(String wordsFromDB){
        String[] wordsString = wordsFromDB.split(",");
        for (String s:wordsString){
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setText(s);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.words_view_text_size));
            textView.setTextColor(getResources().getColor(R.color.spaceText));
            // The tapped row's own text is passed on as the word to look up.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = (String)((TextView)view).getText();
                    showDefinition(text);
                }
            });
            llWords.addView(textView);
        }
        // addView already asks for a new layout; invalidate only adds a redraw.
        invalidate();
    }

    /**
     * Swaps the list for the definition panel at once, on the calling thread, then starts a new
     * thread for the network work, because blocking I/O must stay off the UI thread. Rows from
     * each tap are appended to llDefinition after the ones already there.
     */
    private void showDefinition(String foundWord){
        svWords.setVisibility(GONE);
        llDefinition.setVisibility(VISIBLE);
        final Runnable showDefinitionTask = new Runnable() {
            @Override
            public void run() {
                XmlPullParserFactory factory;
                XmlPullParser xmlPullParser;
                try {
                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xmlPullParser = factory.newPullParser();
                    // место, откуда читаем XML
                    URL url = new URL("https://wordgame.example/get_definition.php?word=" + URLEncoder.encode(foundWord, "UTF-8") + "&lang=rus");
                    // instrument hands back the connection wrapped for Firebase Performance
                    // network monitoring, typed as Object, so it is cast back to URLConnection.
                    URLConnection connection; connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    InputStream in = connection.getInputStream();
                    // A null encoding lets the parser detect the encoding from the stream.
                    xmlPullParser.setInput(in, null);
                    // The parser starts at START_DOCUMENT, and next() moves one event at a time up
                    // to END_DOCUMENT. A body such as <r><game definition="a"/><game
                    // definition="b"/></r> yields two rows, "a" then "b".
                    while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("game")) {
                            TextViewDefinition definition = new TextViewDefinition(context, xmlPullParser.getAttributeValue(null, "definition"));
                            // Views are changed on the UI thread only.
                            llDefinition.post(() -> llDefinition.addView(definition));
                        }
                        // Without this advance the loop would keep reading the same event forever.
                        xmlPullParser.next();
                    }
                    in.close();

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    TextView textView = new TextView(context);
                    textView.setText("Ошибка обработки XML");
                    llDefinition.post(() -> llDefinition.addView(textView));
                } catch (MalformedURLException uex) {
                    uex.printStackTrace();
                    TextView textView = new TextView(context);
                    textView.setText("Ошибка обработки URL");
                    llDefinition.post(() -> llDefinition.addView(textView));
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    TextView textView = new TextView(context);
                    textView.setText("Ошибка получения данных");
                    llDefinition.post(() -> llDefinition.addView(textView));
                }
            }
        };
        thread = new Thread(showDefinitionTask);
        thread.start();
    }

    /**
     * Runs the same parse as showDefinition, but for a fixed query word, and for each game element
     * it adds a row with fixed text. It always returns null, so its result carries no data.
     */
    private class AsyncRequest extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            {
                XmlPullParserFactory factory;
                XmlPullParser xmlPullParser;
                try {
                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xmlPullParser = factory.newPullParser();

                    URL url = new URL("https://wordgame.example/get_definition.php?word=слово&lang=rus");
                    URLConnection connection; connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    xmlPullParser.setInput((connection.getInputStream()), null);
                    while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("game")) {
                            TextViewDefinition definition = new TextViewDefinition(context, "word");
                            llDefinition.addView(definition);
                        }
                        xmlPullParser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    TextView textView = new TextView(context);
                    textView.setText("Ошибка обработки XML");
                    llDefinition.addView(textView);
                } catch (MalformedURLException uex) {
                    uex.printStackTrace();
                    TextView textView = new TextView(context);
                    textView.setText("Ошибка обработки URL");
                    llDefinition.addView(textView);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    TextView textView = new TextView(context);
                    textView.setText("Ошибка получения данных");
                    llDefinition.addView(textView);
                }
                return null;
            }
        }
    }

    /**
     * A container with one bold TextView that shares the word rows' size and colour resources.
     */
    static class TextViewDefinition extends ViewGroup {

        public TextViewDefinition(Context context, String text) {
            super(context);
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.words_view_text_size));
            textView.setTextColor(getResources().getColor(R.color.spaceText));
            textView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            addView(textView);
        }

        /**
         * As in the outer view, the child is sized exactly to whatever size this container
         * receives.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }

        /**
         * The single text child is laid out at this container's top-left corner.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int count = getChildCount();
            for (int it = 0; it < count; it++) {
                View child = getChildAt(it);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}
