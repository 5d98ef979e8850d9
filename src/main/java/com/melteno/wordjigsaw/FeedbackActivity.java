/*
 * Collects a feedback form and posts it as JSON, together with game data, to a fixed server on a
 * background task. onCreate reads the database once, joining nine save slots and the dictionary
 * into one string. The click handler reads the form, builds the player state from statistics and
 * two preference maps at click time, and checks the name, email and message. It then shows a
 * non-cancelable progress dialog and starts AsyncRequest. That task calls post on a worker thread
 * and, back on the UI thread, shows a success or error message and closes the dialog.
 */
package com.melteno.wordjigsaw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameMessage;
import com.melteno.wordjigsaw.settings.GameStatistics;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackActivity extends AppCompatActivity {

    //-----этот блок выполняет доставку обратной связи
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by every request this activity sends.
     */
    final OkHttpClient client = new OkHttpClient();

    /**
     * Runs the call synchronously and returns the whole response body as text, so it must not run
     * on the main thread; an IOException from the call goes to the caller.
     */
    String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = null;
        // The Firebase Performance wrapper executes the call like a plain OkHttp execute while
        // also recording network timing.
        response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        String responseString = null;
        try {
            // The body is read fully before the finally block closes the response, so the returned
            // string stays valid after closing.
            responseString = response.body().string();
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable throwable) {
                    // ignore close failure
                }
            }
        }
        return responseString;
    }

    String bowlingJson(String name, String mail, String message, String playerState, String database){
        // values are escaped so that quotes and line breaks keep the JSON valid
        String strOut =
                "{" +
                     "\"name\":" + JSONObject.quote(name) + "," +
                     "\"email\":" + JSONObject.quote(mail) + "," +
                     "\"message\":" + JSONObject.quote(message) + "," +
                     "\"state\":" + JSONObject.quote(playerState) + "," +
                     "\"database\":" + JSONObject.quote(database) +
                "}";
        return strOut;
    }
    //-----/

    //-----этот блок управляет анимацией прогресса отправки
    ProgressDialog mProgressDialog;
    //-----/

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        context = this;

        // Created once per activity instance and reused for every send.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(FeedbackActivity.this);

        SQLiteDatabase db;
        // The database snapshot is taken when the screen opens, not when the user presses send.
        db = new DBHelper(this).getReadableDatabase();

        SharedPreferences preferences = getSharedPreferences("game_settings", MODE_PRIVATE);
        String language = preferences.getString("language", "rus");

        //преобразую девять сохранений в сплошную строку, разделенную #.
        StringBuilder sbSaveGames = new StringBuilder();

        // Slots 0 to 8 each end with '#', giving slot0#slot1#...#slot8#dictionary once the
        // dictionary is appended below.
        for(int i = 0; i < 9; i++) {
            DBManager dbManager = new DBManager(db, i, language);
            sbSaveGames.append(dbManager.readAllDataString()).append("#");
        }

        String database = sbSaveGames.append(DBManager.readDBDictionary(db, language)).toString();
        db.close();

        Button bPostFeedback = findViewById(R.id.bFeedbackPost);
        bPostFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // получаем текст из полей ввода
                String name = ((EditText)findViewById(R.id.etFeedbackName))
                        .getText().toString();
                String email = ((EditText)findViewById(R.id.etFeedbackEmail))
                        .getText().toString();
                String message = ((EditText)findViewById(R.id.etFeedbackMessage))
                        .getText().toString();
                String playerState;

                //playerState
                StringBuilder sbPlayerState = new StringBuilder();
                // The player state is the statistics text, a comma, the game_settings map, a comma
                // and the game-state map, each map written with its toString.
                sbPlayerState.append(GameStatistics.getStatisticsData(context));

                SharedPreferences preferences = getSharedPreferences("game_settings", MODE_PRIVATE);
                sbPlayerState.append(",").append(preferences.getAll().toString());

                preferences = getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE);
                sbPlayerState.append(",").append(preferences.getAll().toString());

                playerState = sbPlayerState.toString();

                // The checks stop at the first failure, so only one error dialog appears: with an
                // empty name and a bad email, only the name error is shown.
                if(validName(name) && validEmail(email) && validMessage(message)) {
                    //отзыв
                    showProgressDialog(getString(R.string.message_posting_ppp));
                    String bowlingJson = bowlingJson(name, email, message, playerState, database);

                    // The request runs off the main thread; the progress dialog stays up until
                    // onPostExecute hides it.
                    new AsyncRequest().execute(bowlingJson);
                }
            }
        });
    }

    // AsyncTask принимает три аргумента (в указанном порядке):
    // Параметры, передаваемые задаче при исполнении
    // progress, ход выполнения которых опубликован во время background вычислений
    // Результат background вычислений
    private class AsyncRequest extends AsyncTask<String, Integer, Integer> {

        /**
         * Holds the response text between doInBackground, on the worker thread, and onPostExecute,
         * on the UI thread; the Integer result is not used.
         */
        final String[] response = {null};

        @Override
        protected Integer doInBackground(String... requestJsons) {
            Integer result = null;
            try {
                // On an IOException the exception message is stored instead, so it is reported as
                // a failure unless it is exactly "0".
                response[0] = post("https://wordjigsaw.example/mobile_games/wordjigsaw/post_feedback.php", requestJsons[0]);
            } catch (IOException e) {
                e.printStackTrace();
                response[0] = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer resultInteger) {
            super.onPostExecute(resultInteger);
            //обработка статуса ответа.

            String messageText = "";
            // Only a body of exactly "0" counts as success; any other text, including null, shows
            // the error message.
            if("0".equals(response[0])){
                messageText = "Сообщение успешно отправлено";
            } else {
                messageText = "При отправке сообщения произошла ошибка. Попробуйте позже";
            }

            GameMessage gameMessage = new GameMessage(context, "", messageText);
            gameMessage.addButtonClose();
            gameMessage.show();

            // Runs after the result dialog is shown, so the progress dialog closes as the message
            // appears.
            hideProgressDialog();
        }

    }

    //-----Валидируем введенанные данные
    private boolean validName(String name){
        // Valid when the trimmed name is non-empty; otherwise it shows the error dialog itself and
        // returns false.
        boolean bAllDidntEmpty = true;
        String incorrectField = "";

        name = name.trim();
        if(name.equals("")){
            incorrectField = "Пожалуйста, введите ваше имя";
            bAllDidntEmpty = false;
        }
        if(!bAllDidntEmpty){
            showValidError(incorrectField);
        }

        return bAllDidntEmpty;
    }
    private boolean validEmail(String email){
        boolean bEmailCorrect = true;
        String incorrectField = "";

        // The address is trimmed, then checked against the Android email pattern only when it is
        // non-empty, so each failing case gets its own message.
        email = email.trim();
        if(email.equals("")){
            incorrectField = "Пожалуйста, введите ваш адрес электронной почты";
            bEmailCorrect = false;
        } else {
            //проверка адреса по маске
            if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                incorrectField = "Вы ввели некорректный адрес электронной почты. Пожалуйста, проверьте правильность ввода адреса";
                bEmailCorrect = false;
            }
        }
        if(!bEmailCorrect){
            showValidError(incorrectField);
        }

        return bEmailCorrect;
    }
    private boolean validMessage(String message){
        // Same rule as validName: spaces alone count as an empty message.
        boolean bAllDidntEmpty = true;
        String incorrectField = "";

        message = message.trim();
        if(message.equals("")){
            incorrectField = "Пожалуйста, введите ваше сообщение";
            bAllDidntEmpty = false;
        }

        if(!bAllDidntEmpty){
            showValidError(incorrectField);
        }
        return bAllDidntEmpty;
    }
    private void showValidError(String incorrectField){
        GameMessage gameMessage = new GameMessage(this, getString(R.string.error_q), incorrectField);
        gameMessage.addButtonClose();
        gameMessage.show();
    }
    //-----/Валидируем введенанные данные

    public void showProgressDialog(String text) {
        // The dialog cannot be closed by the user, so the screen stays blocked until
        // hideProgressDialog runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }
    public void hideProgressDialog()
    {
        // cancel is used to close the dialog here; the null check covers calls made before
        // onCreate created the dialog.
        if (mProgressDialog != null)
            mProgressDialog.cancel();
    }
}
