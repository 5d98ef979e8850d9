/*
 * An abstract base activity that provides shared dialogs and saves or restores game progress as
 * JSON. getGameStatusByJSON packs three SharedPreferences files and the DBManager data into one
 * object under four keys. setGameStatusByJSON reads those same keys back, clearing each
 * preferences file and rewriting each entry by the runtime class of its JSON value. The progress
 * and alert dialogs are created in onCreate, so the show methods depend on it having run.
 * showMessage offers to open SavingActivity.
 */
package com.melteno.wordjigsaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameMessage;
import com.melteno.wordjigsaw.gpservices.SavingActivity;
import com.melteno.wordjigsaw.settings.GameStatistics;
import com.melteno.wordjigsaw.settings.Mylog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicActivity extends Activity{

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // Both dialogs are built once per activity instance, before super.onCreate.
       if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        if(mAlertDialog == null){
            mAlertDialog = new AlertDialog.Builder(this).create();
        }
        super.onCreate(savedInstanceState);
    }

    public abstract void updateUi();
    public abstract void goToSaveGame();

    public String getGameStatusByJSON(){
        JSONObject json = new JSONObject();
        // Each getAll() map becomes a JSONObject keyed by preference name.
        JSONObject gamed_settings = new JSONObject(this.getSharedPreferences("game_settings", Context.MODE_PRIVATE).getAll());
        JSONObject game_state = new JSONObject(this.getSharedPreferences(GameStatistics.GAME_STATE, Context.MODE_PRIVATE).getAll());
        JSONObject coins = new JSONObject(this.getSharedPreferences("coins", Context.MODE_PRIVATE).getAll());
        JSONObject game_database = DBManager.readAllDataJson(this);
        // If a put throws, the remaining keys are skipped, and the partial object is still logged
        // and returned.
        try {
            json.put("game_settings", gamed_settings);
            json.put(GameStatistics.GAME_STATE, game_state);
            json.put("coins", coins);
            json.put("game_database", game_database);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Mylog.longString(json.toString());
        return json.toString();
    }

    /**
     * Groups are restored in a fixed order, and a missing key throws out of the try. Example:
     * without "coins", settings and game state are already rewritten, while the coins file and the
     * database are left as they were.
     */
    public void setGameStatusByJSON(JSONObject jsonData) {
        JSONObject gamed_settings = null;
        try {
            gamed_settings = jsonData.getJSONObject("game_settings");
            // Each apply() updates the in-memory preferences in call order, so the clear takes
            // effect before the puts that follow.
            this.getSharedPreferences("game_settings", Context.MODE_PRIVATE).edit().clear().apply();
            for(int i = 0; i< gamed_settings.length(); i++){
                String name = gamed_settings.names().get(i).toString();
                // The class name picks the typed put. Numbers parsed from text arrive as Integer,
                // Long or Double.
                String type = gamed_settings.get(name).getClass().getSimpleName();
                Mylog.i(Mylog.TAG, "name="+name+" type="+type);
                putToSharedPreferences("game_settings", name, type, gamed_settings.get(name));
            }
            JSONObject game_state = jsonData.getJSONObject(GameStatistics.GAME_STATE);
            this.getSharedPreferences(GameStatistics.GAME_STATE, Context.MODE_PRIVATE).edit().clear().apply();
            for(int i = 0; i< game_state.length(); i++){
                String name = game_state.names().get(i).toString();
                String type = game_state.get(name).getClass().getSimpleName();
                Mylog.i(Mylog.TAG, "name="+name+" type="+type);
                putToSharedPreferences(GameStatistics.GAME_STATE, name, type, game_state.get(name));
            }
            JSONObject coins = jsonData.getJSONObject("coins");
            this.getSharedPreferences("coins", Context.MODE_PRIVATE).edit().clear().apply();
            for(int i = 0; i< coins.length(); i++){
                String name = coins.names().get(i).toString();
                String type = coins.get(name).getClass().getSimpleName();
                Mylog.i(Mylog.TAG, "name="+name+" type="+type);
                putToSharedPreferences("coins", name, type, coins.get(name));
            }
            JSONObject game_database = jsonData.getJSONObject("game_database");
            DBManager.writeAllDataFromJson(this, game_database);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A float comes back from JSON as a Double and is written as a float. Values of any class not
     * listed, such as a nested object, are not written.
     */
    private void putToSharedPreferences(String preferencesName, String keyName, String type, Object data) {
        switch (type) {
            case "Integer":
                this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putInt(keyName, (int) data).apply();
                break;
            case "String":
                this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putString(keyName, (String) data).apply();
                break;
            case "Float":
                this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putFloat(keyName, (float) data).apply();
                break;
            case "Double":
                this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putFloat(keyName, ((Double) data).floatValue()).apply();
                break;
            case "Long":
                this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putLong(keyName, (long) data).apply();
                break;
            case "Boolean":
                this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putBoolean(keyName, (boolean) data).apply();
                break;
        }
    }

    /**
     * Gives code outside the activity a public path to the protected onActivityResult, logging the
     * arguments first.
     */
    public void startOnActivityResult(int requestCode, int resultCode, Intent intent) {
        Mylog.i(Mylog.TAG, "requestCode=" + requestCode + " RESULT_OK=" + resultCode + " intent=" + intent);
        onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns a fixed drawable's bitmap, not a capture of the screen. The cast requires that
     * resource to be a BitmapDrawable.
     */
    public Bitmap getScreenShot() {
        return ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.bg_game_bitmap, getTheme())).getBitmap();
    }

    public void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if(mProgressDialog != null) {
            // cancel() also fires any cancel listener, unlike dismiss().
            mProgressDialog.cancel();
        }
    }

    public void showAlertDialog() {
        mAlertDialog.show();
    }

    public void hideAlertDialog() {
        if(mAlertDialog != null) {
            mAlertDialog.cancel();
        }
    }

    public void showMessage() {
        // The No button only closes the message. The Yes button opens SavingActivity from this
        // activity.
        GameMessage message = new GameMessage(this, getString(R.string.message), "У вас имеется сохранённый прогресс с бóльшим количеством пройденных уровней. Чтобы его восстановить или сохранить вместо него текущий прогресс перейдите в раздел \"Управление прогрессом\". Перейти сейчас?");
        message.addButton(GameMessage.BUTTON_NO, getString(R.string.later), GameMessage.ACTION_CLOSE);
        // Held in a local variable so the anonymous listener can start the activity from this
        // context.
        Context context = this;
        message.addButton(GameMessage.BUTTON_YES, getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SavingActivity.class);
                context.startActivity(intent);
            }
        });
        message.show();
    }
}
