/*
 * Exercises the game's server traffic against GameServer running on this machine: sending feedback
 * and its field checks, the report posted when a crossword is generated, word definitions in the
 * words dialog and in WordsView, and the more-games feed. The server is started before every test,
 * because some tests stop it to check failure paths. Network and AsyncTask work runs off the main
 * thread, so waitFor sleeps in short steps and idles the main looper until a condition holds.
 * Dialogs and views are then read back through recursive text searches.
 */
package com.melteno.wordjigsaw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameButton;
import com.melteno.wordjigsaw.modes.Mode_s9x9_f9_Activity;
import com.melteno.wordjigsaw.stubs.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's servers, against the stand-in GameServer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    @Before
    public void startServer() throws Exception {
        // ensureStarted runs before each test because two tests call GameServer.stop partway
        // through.
        GameServer.ensureStarted();
        // The open database of an earlier test's MainActivity stays in this static field.
        MainActivity.sharedDb = null;
    }

    @Test
    public void feedbackShowsEachFieldErrorAndSendsNothing() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Each row holds a name, an email, a message and the expected error. Each row breaks
        // exactly one field: a blank name, an empty email, an email with nothing after "@", or a
        // message of only whitespace. This shows that whitespace counts as empty.
        String[][] cases = {
                {" ", "ivan@example.com", "Привет", "Пожалуйста, введите ваше имя"},
                {"Иван", "", "Привет", "Пожалуйста, введите ваш адрес электронной почты"},
                {"Иван", "ivan@", "Привет", "Вы ввели некорректный адрес электронной почты"},
                {"Иван", "ivan@example.com", " \n", "Пожалуйста, введите ваше сообщение"}};
        for (String[] c : cases) {
            // The same activity is reused, so each row overwrites the previous row's input before
            // the send button is clicked.
            fill(activity, c[0], c[1], c[2]);
            // an error message, not the progress dialog of a send
            assertTrue(c[3], dialogText().contains(c[3]));
        }
    }

    @Test
    public void feedbackIsSentThenFailsWithTheServerDown() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The test records how many feedback entries the server already holds, so the new one is
        // found at that index whatever earlier tests sent.
        int stored = GameServer.feedback().size();
        // The quotes in the message check that it comes back unchanged after the JSON encoding.
        fill(activity, "Иван", "ivan@example.com", "Хорошая \"игра\"");
        waitFor(() -> dialogText().contains("Сообщение успешно отправлено"));
        assertTrue(dialogText().contains("Сообщение успешно отправлено"));

        JSONObject sent = GameServer.feedback().get(stored);
        assertEquals("Хорошая \"игра\"", sent.getString("message"));
        assertEquals("ivan@example.com", sent.getString("email"));
        // "},{" in state shows that at least two JSON objects sit next to each other in it.
        assertTrue(sent.getString("state").contains("},{"));
        // nine saved modes, each followed by "#", then the dictionary
        assertEquals(10, sent.getString("database").split("#", -1).length);

        GameServer.stop();
        fill(activity, "Иван", "ivan@example.com", "Ещё раз");
        waitFor(() -> dialogText().contains("произошла ошибка"));
        assertTrue(dialogText().contains("При отправке сообщения произошла ошибка. Попробуйте позже"));
        // The failed send must add nothing to the server, so the count stays exactly one above
        // where the test began.
        assertEquals(stored + 1, GameServer.feedback().size());
    }

    @Test
    public void crosswordGeneratedOnTheSpotPostsItsReport() throws Exception {
        int reports = GameServer.reports().size();
        Robolectric.buildActivity(Mode_s9x9_f9_Activity.class).setup();
        // Only opening the 9x9 mode triggers the post. The report at the old count is the new one.
        waitFor(() -> GameServer.reports().size() > reports);
        String report = GameServer.reports().get(reports);
        assertTrue(report.contains("\"message\":\"message_auto_post generation_error\""));
        assertTrue(report.contains("\"database\":\""));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void wordsDialogShowsDefinitionsAndGoesBack() throws Exception {
        ActivityController<Mode_s9x9_f9_Activity> first = Robolectric.buildActivity(Mode_s9x9_f9_Activity.class).setup();
        // The first run is taken fully through pause, stop and destroy before the database is
        // edited directly.
        first.pause().stop().destroy();
        // the game in progress is kept with "дом" among its words, then opened again
        DBManager game = new DBManager(new DBHelper(first.get()).getWritableDatabase(), 0, "rus");
        // Every value is written back as read, except the horizontal words, which get "дом," in
        // front. That word is then sure to be listed when the mode opens again.
        game.writeStarted(true, game.readCwCompleted(), game.readCwCurrent(), game.readFrComplete(),
                game.readFrCurrent(), game.readIncorrectSections(), game.readHintedSections(),
                "дом," + game.readHorWords(), game.readVerWords());
        Activity activity = Robolectric.buildActivity(Mode_s9x9_f9_Activity.class).setup().get();

        // the "show words" button (its text sits in the GameButton's layout) of a solved crossword
        View showWords = find(activity.getWindow().getDecorView(), activity.getString(R.string.show_words)).get(0);
        ((View) showWords.getParent().getParent()).performClick();
        View words = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A search with null returns GameButtons that are INVISIBLE. The first of them is taken as
        // the back button, which stays hidden while the list shows.
        View back = find(words, null).get(0);
        TextView word = (TextView) find(words, "дом").get(0);
        // sizes made from the dialog's pixels stay pixels
        assertEquals(HelpView.MAIN_TEXT_SIZE, word.getTextSize(), 0.5);
        // The definition is fetched in the background, so waitFor polls until its text appears.
        // The tapped word must then be hidden.
        word.performClick();
        waitFor(() -> texts(words).contains("Здание, в котором живут люди"));
        assertTrue(texts(words).contains("1. Здание, в котором живут люди.\n2. Семья и её хозяйство."));
        assertFalse(word.isShown());
        // zooming in enlarges the definition and the list
        int size = HelpView.MAIN_TEXT_SIZE;
        ((ViewGroup) back.getParent()).getChildAt(1).performClick();
        assertTrue(HelpView.MAIN_TEXT_SIZE > size);
        assertEquals(HelpView.MAIN_TEXT_SIZE, ((TextView) find(words, "дом").get(1)).getTextSize(), 0.5);
        assertEquals(HelpView.MAIN_TEXT_SIZE, word.getTextSize(), 0.5);

        // Back must show the list again and remove the definition text from the dialog.
        back.performClick();
        assertTrue(word.isShown());
        assertFalse(texts(words).contains("Здание"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void wordsViewAsksForTheTappedWordInPlaceOfTheList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WordsView view = new WordsView(activity, null);
        activity.setContentView(view);
        // The words arrive as one comma-separated string. Child 0 of llWords shows the first of
        // them, which is the word the server is later asked for.
        view.setWords("дом,вода");
        TextView word = (TextView) view.llWords.getChildAt(0);
        assertEquals(activity.getResources().getDimension(R.dimen.words_view_text_size), word.getTextSize(), 0.5);
        int lookups = GameServer.lookups().size();
        word.performClick();
        waitFor(() -> GameServer.lookups().size() > lookups);
        assertEquals("дом", GameServer.lookups().get(lookups));
        // While the lookup runs, the list's scroll view is GONE and the definition area is
        // VISIBLE.
        assertEquals(View.GONE, view.svWords.getVisibility());
        assertEquals(View.VISIBLE, view.llDefinition.getVisibility());

        // with the server down the error shows, added on the main thread
        GameServer.stop();
        // Child 1 is the second word, tapped after the server is stopped. The error TextView must
        // become the first child of llDefinition.
        view.llWords.getChildAt(1).performClick();
        waitFor(() -> view.llDefinition.getChildCount() > 0);
        assertEquals("Ошибка получения данных", ((TextView) view.llDefinition.getChildAt(0)).getText().toString());
    }

    @Test
    public void moreGamesListsTheFeed() throws Exception {
        MoreGamesActivity activity = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
        // findViewById returns null once tvNoLoad has left the hierarchy, so its absence marks a
        // finished load.
        waitFor(() -> activity.findViewById(R.id.tvNoLoad) == null);
        assertNull(activity.findViewById(R.id.tvNoLoad));
        RecyclerView list = activity.findViewById(R.id.games_list);
        // Idling lets RecyclerView lay out its rows before they are counted. Three rows are
        // expected from the server's feed.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertTrue(texts(first).contains("Поиск слов"));
        assertTrue(texts(first).contains("Найдите слова в таблице букв"));
        // The icon's drawable must be set, so the image has loaded as well as the text.
        assertNotNull(((ImageView) first.findViewById(R.id.ivGameIcon)).getDrawable());
    }

    private static void fill(Activity activity, String name, String email, String message) {
        ((EditText) activity.findViewById(R.id.etFeedbackName)).setText(name);
        ((EditText) activity.findViewById(R.id.etFeedbackEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etFeedbackMessage)).setText(message);
        activity.findViewById(R.id.bFeedbackPost).performClick();
        // Idling right after the click shows validation dialogs at once. Sends still need waitFor,
        // because their reply comes from another thread.
        shadowOf(getMainLooper()).idle();
    }

    /** Polls background work (AsyncTask, OkHttp) for up to 30 s, running the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s limit, and the loop stops early once done holds. It
        // never fails on its own, so callers assert after it.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Each TextView's text is followed by a newline, depth first. A contains check therefore
        // matches within one view's text, not across two views.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The views under root with this text; with null, the hidden buttons (a dialog's back). */
    private static List<View> find(View root, String text) {
        List<View> found = new ArrayList<>();
        // With text, the test is an exact text match. With null, it picks GameButtons that are
        // INVISIBLE, which are never TextView matches.
        if (text == null ? root instanceof GameButton && root.getVisibility() == View.INVISIBLE
                : root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }
}
