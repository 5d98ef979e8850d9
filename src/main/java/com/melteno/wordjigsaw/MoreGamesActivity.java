package com.melteno.wordjigsaw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreGamesActivity extends AppCompatActivity {


    RecyclerView rv;
    Context context;
    /**
     * Written by AsyncRequest.doInBackground and read by GamesAdapter, which is attached only in
     * onPostExecute, after the loading loop has ended.
     */
    List<MoreGamesListItem> gamesList;

    /**
     * Appended after REFERRER in each store link, giving the tail
     * "&ampreferrer=utm_source%3Dkeywords".
     */
    String GAME_NAME = "keywords";
    String REFERRER = "&ampreferrer=utm_source%3D";

    /**
     * Only these two status values make the status label visible; any other value hides it.
     */
    String VALUE_BETA = "beta";
    String VALUE_NEW = "new";

    /**
     * Holds one game element's attributes plus its decoded icon. A string field is null when its
     * attribute is missing, because getAttributeValue returns null for absent attributes.
     */
    public class MoreGamesListItem {
        String id, mode, status, name, description, package_name;
        Bitmap bmIcon;

        MoreGamesListItem(String id, String mode, String status, String name, String description, Bitmap bmIcon, String package_name) {
            this.id = id;
            this.mode = mode;
            this.status = status;
            this.name = name;
            this.description = description;
            this.bmIcon = bmIcon;
            this.package_name = package_name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create fullscreen Activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_more_games);

        context = this;

        rv = findViewById(R.id.games_list);
        // A span count of 1 makes the grid a single column.
        rv.setLayoutManager(new GridLayoutManager(this, 1));

        gamesList = new ArrayList<MoreGamesListItem>();

        // Loading runs off the main thread; the list stays empty and tvNoLoad stays in place until
        // onPostExecute runs.
        AsyncRequest asyncRequest = new AsyncRequest();
        asyncRequest.execute();

    }

    /**
     * The string fields carry the current game's attributes and are overwritten for each game
     * element in turn.
     */
    class AsyncRequest extends AsyncTask<String, Integer, Integer> {

        String id = "";
        String mode = "";
        String status = "";
        String name = "";
        String description = "";
        String icon = "";
        String package_name = "";

        @Override
        protected Integer doInBackground(String... strings) {

            // A single try covers the feed and every icon download, so a failure on any one of
            // them ends the loop. Games added before the failure stay in gamesList and are still
            // shown by onPostExecute.
            try {

                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                xmlPullParserFactory.setNamespaceAware(true);
                XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                URL urlLoad = new URL("https://games.example/mobile_games/games.xml");
                // Wrapped with FirebasePerfUrlConnection.instrument so Firebase Performance
                // records the request; the null encoding passed to setInput below lets the parser
                // detect the encoding itself.
                URLConnection ucLoad = (URLConnection) FirebasePerfUrlConnection.instrument(urlLoad.openConnection());
                InputStream in = ucLoad.getInputStream();
                xmlPullParser.setInput(in, null);

                // Advances one event per next(); only a start tag named "game" produces an item,
                // and all other tags and text are passed over.
                while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                        if (xmlPullParser.getName().equals("game")) {
                            id = xmlPullParser.getAttributeValue(null, "id");
                            mode = xmlPullParser.getAttributeValue(null, "mode");
                            status = xmlPullParser.getAttributeValue(null, "status");
                            name = xmlPullParser.getAttributeValue(null, "name");
                            description = xmlPullParser.getAttributeValue(null, "description");
                            // The attribute is used as a prefix with "192.png" appended, e.g.
                            // ".../icon_" becomes ".../icon_192.png". A missing attribute yields a
                            // string starting with "null", and new URL then throws
                            // MalformedURLException, ending the loop.
                            icon = xmlPullParser.getAttributeValue(null, "icon") + "192.png";
                            package_name = xmlPullParser.getAttributeValue(null, "package_name");

                            Bitmap bmIcon = null;

                            URL imageUrl = new URL(icon);
                            URLConnection ucImage = (URLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                            InputStream inputIcon = ucImage.getInputStream();
                            // decodeStream returns null when the bytes are not a decodable image,
                            // and the item then has no icon.
                            bmIcon = BitmapFactory.decodeStream(inputIcon);
                            inputIcon.close();

                            // Items keep the order in which they appear in the feed.
                            gamesList.add(new MoreGamesListItem(id, mode, status, name, description, bmIcon, package_name));
                        }
                    }
                    xmlPullParser.next();
                }
                in.close();


            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // onPostExecute does not use the returned value.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            LinearLayout llMoreGames = findViewById(R.id.llMoreGames);
            // tvNoLoad is removed whether or not any game loaded, so a failed load leaves an empty
            // list on screen.
            llMoreGames.removeView(findViewById(R.id.tvNoLoad));

            // The adapter is created only now, after the list is complete, so it needs no change
            // notifications.
            rv.setAdapter(new GamesAdapter());
            rv.invalidate();
        }
    }

    /**
     * Shows gamesList: icon, name, a mark for new and beta games, description; a tap opens the
     * game's store page with this game as the referrer.
     */
    class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvName, tvStatus, tvDescription;

            Holder(View view) {
                super(view);
                ivIcon = view.findViewById(R.id.ivGameIcon);
                tvName = view.findViewById(R.id.tvGameName);
                tvStatus = view.findViewById(R.id.tvGameStatus);
                tvDescription = view.findViewById(R.id.tvGameDescription);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            return new Holder(LayoutInflater.from(context).inflate(R.layout.item_more_games, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final MoreGamesListItem item = gamesList.get(position);
            holder.ivIcon.setImageBitmap(item.bmIcon);
            holder.tvName.setText(item.name);
            holder.tvStatus.setText(item.status);
            // Only "new" and "beta" show the label, e.g. "release" or a null status hides it with
            // GONE, so it takes no space.
            holder.tvStatus.setVisibility(VALUE_NEW.equals(item.status) || VALUE_BETA.equals(item.status)
                    ? View.VISIBLE : View.GONE);
            holder.tvDescription.setText(item.description);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + item.package_name + REFERRER + GAME_NAME)));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the list size at call time, so the count matches whatever AsyncRequest added
            // before the adapter was attached.
            return gamesList.size();
        }
    }
}
