/*
 * Lists saved games from the "devineuf_custom_prefs" preferences in the order given by
 * "app_games_order_key", one row per game with team color dots, date and time. A row can be
 * selected, deleted with its bin icon, or loaded with Play. Each row's info view and bin view take
 * the game id as their view id, which the click handlers read back as the preference key. A saved
 * entry holds ";;;"-separated fields: 0 to 3 are team color indexes, 4 the save time in
 * milliseconds, and 5 the GameState JSON. selectedView carries the chosen row from onClick to the
 * Play button.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import gps.devineuf.game.GameUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PreviousGamesActivity extends Activity implements View.OnClickListener {

    /**
     * The selected row's info view, or null; Play loads only when it is set, and deleting that row
     * clears it.
     */
    View selectedView;

    /**
     * The view id is the saved game id assigned in addGameRow. A game with jokers on reopens on the
     * joker page, any other game on the Go page.
     */
    private void loadGame(View view) {

        // The view id was set to the game id in addGameRow and is the preference key as a decimal
        // string.
        int id = view.getId();

        Gson gson = new Gson();

        SharedPreferences pref = getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);
        String restoredText = pref.getString(Integer.toString(id), "none");

        Log.v("PRINTING TO BE LOADED", " --------------------------------------------------");
        System.out.println(restoredText);
        // Splitting into at most 6 parts keeps any ";;;" inside the JSON within str[5].
        String[] str = restoredText.split(";;;", 6);
        Log.v("STRING ARRAY[5] IS:", str[5]);
        GameState.setInstance(this, gson.fromJson(str[5], GameState.class));

        Class activityToLoad;
        // The restored state's jokers-on flag decides whether the game reopens on the joker page
        // or the Go page.
        if (GameState.getInstance().getJokersOn()) {
            Log.i("LoadJokers", "Will load Joker page");
            activityToLoad = PlayerAnsweringQuestionActivity.class;
        } else {
            Log.i("LoadJokers", "Will load Go page");
            activityToLoad = GoActivity.class;
        }
        GameUtils.openActivityWithState(PreviousGamesActivity.this, activityToLoad);

        Log.v("THIS IS FOR PARENT!!!", "DELETE ACTION!");
        Log.v("THIS IF FOR LOAD!", "print ID OF item: id= " + id);

    }

    public void onClick(View v) {

        // Clicking the selected row again changes nothing; otherwise the old highlight is cleared
        // from both the info view and its parent.
        if (v == selectedView) {
            return;
        } else if (selectedView != null) {
            selectedView.setBackgroundColor(Color.TRANSPARENT);
            ((View) selectedView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }

        // Play becomes visible once any row has been selected.
        findViewById(R.id.bottom_menu_btn_play).setVisibility(View.VISIBLE);

        Log.v("PRINTING TO BE LOADED", " ----------------" + ((View) v.getParent()).getId());
        ((View) v.getParent()).setBackgroundColor(getResources().getColor(R.color.previous_games_clicked));

        selectedView = v;
    }

    /**
     * binView is the row's bin image; its grandparent is emptied after the saved game is removed.
     */
    View.OnClickListener createBinClickListener(final View binView) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();

                Log.v("THIS IF FOR CHILD BIN!!", "print ID OF BIN: id= " + id);

                // v's id is the game id set on the bin view in addGameRow.
                GameUtils.removeSavedGame(PreviousGamesActivity.this, id);
                ((ViewGroup) binView.getParent().getParent()).removeAllViews();
                // the selected row is gone, so Play has nothing to load
                if (selectedView != null && selectedView.getId() == id) {
                    selectedView = null;
                }
            }
        };
    }

    private void addGameRow(LinearLayout container, int gameId, String colorTeam1, String colorTeam2, String colorTeam3, String colorTeam4, String date, String time) {
        LayoutInflater inflater = getLayoutInflater();
        // Each non-empty color field is parsed as an index into this array. For example, "2" shows
        // drawable 2 and makes that dot visible, while an empty or null field leaves the dot
        // hidden.
        TypedArray colors = getResources().obtainTypedArray(R.array.previous_games_team_colors_array);

        // Inflated without being attached, so its ids can be changed before it is added at the
        // end.
        View gameLayout = inflater.inflate(R.layout.previous_game_layout, container, false);

        if (colorTeam1 != null && !colorTeam1.isEmpty()) {
            ((ImageView) gameLayout.findViewById(R.id.color_team_1)).setImageDrawable(colors.getDrawable(Integer.parseInt(colorTeam1)));
            gameLayout.findViewById(R.id.color_team_1).setVisibility(View.VISIBLE);
        }
        if (colorTeam2 != null && !colorTeam2.isEmpty()) {
            ((ImageView) gameLayout.findViewById(R.id.color_team_2)).setImageDrawable(colors.getDrawable(Integer.parseInt(colorTeam2)));
            gameLayout.findViewById(R.id.color_team_2).setVisibility(View.VISIBLE);
        }
        if (colorTeam3 != null && !colorTeam3.isEmpty()) {
            ((ImageView) gameLayout.findViewById(R.id.color_team_3)).setImageDrawable(colors.getDrawable(Integer.parseInt(colorTeam3)));
            gameLayout.findViewById(R.id.color_team_3).setVisibility(View.VISIBLE);
        }
        if (colorTeam4 != null && !colorTeam4.isEmpty()) {
            ((ImageView) gameLayout.findViewById(R.id.color_team_4)).setImageDrawable(colors.getDrawable(Integer.parseInt(colorTeam4)));
            gameLayout.findViewById(R.id.color_team_4).setVisibility(View.VISIBLE);
        }

        colors.recycle();

        ((TextView) gameLayout.findViewById(R.id.date_textview)).setText(date);
        ((TextView) gameLayout.findViewById(R.id.time_textview)).setText(time);

        // Date and time use the bold face; the page title fonts are set again for every row added.
        Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto/roboto-condensed-bold.ttf");
        ((TextView) gameLayout.findViewById(R.id.date_textview)).setTypeface(robotoCondensedBold);
        ((TextView) gameLayout.findViewById(R.id.time_textview)).setTypeface(robotoCondensedBold);
        Typeface fabioloSemibold = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
        ((TextView) findViewById(R.id.top_page_title)).setTypeface(fabioloSemibold);
        ((TextView) findViewById(R.id.second_part_title)).setTypeface(fabioloSemibold);

        // The listener must be attached before setId, because after the id changes the lookup by
        // R.id.info_layout no longer finds the view. The bin view follows the same order.
        gameLayout.findViewById(R.id.info_layout).setOnClickListener(this);
        gameLayout.findViewById(R.id.info_layout).setId(gameId);

        gameLayout.findViewById(R.id.bin_img).setOnClickListener(createBinClickListener(gameLayout.findViewById(R.id.bin_img)));
        gameLayout.findViewById(R.id.bin_img).setId(gameId);

        container.addView(gameLayout);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the main menu.
        GameUtils.switchActivity(PreviousGamesActivity.this, MainMenuActivity.class);
    }

    private void loadGames(LinearLayout aContainer) {
        SharedPreferences pref = getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);

        Map<String, ?> keys = pref.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet())
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());

        // The order list is "id;id;...", for example "12;15" becomes [12, 15]. An empty string
        // splits into one empty part, which means no saved games.
        String concatIds = pref.getString("app_games_order_key", "");
        String[] ids_list = concatIds.split(";");

        if (ids_list[0].isEmpty()) {
            return;
        }
        int arrayLength = ids_list.length;
        int[] idList = new int[arrayLength];

        for (int i = 0; i < arrayLength; i++) {
            // Each part must be a decimal integer; other text throws.
            idList[i] = Integer.valueOf(ids_list[i]);
        }

        for (int i = 0; i < arrayLength; i++) {
            int key = idList[i];
            String concatStr = pref.getString(Integer.toString(key), "none");
            Log.v("Prev Games load values", "concatStr = " + concatStr);
            // The first id with no entry stops the listing, so rows after it are not shown.
            if (concatStr.equals("none")) {
                return;
            }

            String[] stringArray = concatStr.split(";;;", 6);

            Log.v("Prev Games load values", "StringArray length = " + stringArray.length);
            for (int j = 0; j < stringArray.length; j++) {
                Log.v("StringArray[", "" + j + "] = " + stringArray[j]);
            }

            // The save time is formatted as "dd/MM/yyyy HH:mm" and split on the space, giving the
            // date in part 0 and the time in part 1.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            // the fifth field holds the save time in milliseconds
            Long mTimeStamp = Long.parseLong(stringArray[4]);
            String tempDateStr;
            String tempFormattedDate;

            Date tempDate = new Date(mTimeStamp);
            Log.v("TempDate = ", tempDate.toString());
            tempFormattedDate = simpleDateFormat.format(tempDate);
            Log.v("tempFormattedDate = ", tempFormattedDate);

            tempDateStr = tempFormattedDate;
            String[] dateArray = tempDateStr.split(" ");

            for (int j = 0; j < dateArray.length; j++) {
                Log.v("dateArray[", "" + j + "] = " + dateArray[j]);
            }

            String date = dateArray[0];
            String time = dateArray[1];

            // The row is keyed by the game id, which later becomes its info and bin view ids.
            addGameRow(aContainer, key, stringArray[0], stringArray[1], stringArray[2], stringArray[3], date, time);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_games);

        selectedView = null;

        findViewById(R.id.bottom_menu_btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameUtils.switchActivity(PreviousGamesActivity.this, MainMenuActivity.class);
            }
        });

        // Play does nothing until a row has been selected.
        findViewById(R.id.bottom_menu_btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    loadGame(selectedView);
                }
            }
        });

        LinearLayout container = (LinearLayout) findViewById(R.id.layout_basic_container);

        loadGames(container);

    }
}
