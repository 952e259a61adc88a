package gps.devineuf.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import gps.devineuf.ContentDatabase;
import gps.devineuf.GameState;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameUtils {
    static {
        // Calls GameState.getInstance() once when the class is initialised, before any static
        // method here runs.
        GameState.getInstance();
    }


    /**
     * store the game status in the shared preferences so it can be resumed
     * later.
     */
    public static void saveGame(Context context) {

        // Each save lives under its id ("0" to "4"). "app_games_order_key" lists the ids most
        // recent first, e.g. "2;0;1;".
        SharedPreferences sharedPref = context.getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // true when the game id is already listed in the order string
        boolean isExistingGame = true;
        int curGameId = GameState.getInstance().getSavedGameId();
        String sharedPrefKeyGamesOrder = "app_games_order_key";

        //  Storing order of game
        String orderedGamesSplitStr = sharedPref.getString(sharedPrefKeyGamesOrder, "");
        // split drops the trailing empty field, so "2;0;" gives two ids. An empty string still
        // gives one empty element, which is why the isEmpty check comes before parsing.
        String[] orderedGamesArrStr = orderedGamesSplitStr.split(";");

        // -1 means this game has no slot yet. The chosen id is stored as the saved game id so
        // later saves of the same game reuse it.
        if (curGameId == -1)
        {
            // We couldn't find a game_id, we need to generate one (IN CASE THIS IS A NEW GAME)
            isExistingGame = false;

            // Loop over the keys
            int i_curItem = 0;

            // If the saved games is empty, the first saved item will have an id value 0
            if (orderedGamesSplitStr.isEmpty())
            {
                curGameId = 0;
            }
            else
            {

                int[] orderedGamesArrIntegers = new int[orderedGamesArrStr.length];
                for (i_curItem = 0; i_curItem < orderedGamesArrIntegers.length; i_curItem++)
                {
                    // The stored order must hold only integers joined by ";". Any other text makes
                    // Integer.valueOf throw.
                    orderedGamesArrIntegers[i_curItem] = Integer.valueOf(orderedGamesArrStr[i_curItem]);
                }

                // With 5 saved games the last one in the order is overwritten
                if (orderedGamesArrIntegers.length == 5)
                {
                    // The oldest save, last in the order, is overwritten and counts as existing so
                    // its old position is dropped. For example, "3;1;0;4;2;" becomes "2;3;1;0;4;".
                    curGameId = orderedGamesArrIntegers[orderedGamesArrIntegers.length -1];
                    isExistingGame = true;
                }
                else // Otherwise take the first id from 0 to 4 that is not used yet
                {
                    boolean isFound = false;
                    int curId = 0;
                    // Takes the first id in 0–4 missing from the order. Order "0;2;" gives 1 and
                    // the new order "1;0;2;".
                    for (curId = 0; curId < 5; curId++)
                    {
                        // The empty-body loop stops at the first match. Reaching the end means
                        // curId is unused.
                        for (i_curItem = 0; i_curItem < orderedGamesArrIntegers.length && curId != orderedGamesArrIntegers[i_curItem]; i_curItem++);
                        if (i_curItem == orderedGamesArrIntegers.length) // TRAVERSED ALL VALUES, NONE OF THEM MATCHED
                        {
                            curGameId = curId;
                            isFound = true;
                            break;
                        }

                    }
                    if (!isFound) {
                        curGameId = -1;
                    }
                }
            }
            GameState.getInstance().setSavedGameId(curGameId);
        }

        Log.v("SCORE PAGE SAVE PREF:", "curGameId is set and value = " + curGameId);

        String strToSave = buildSaveString();

        Log.v("PRINTING TO BE SAVED"," --------------------------------------------------");

        String finalOrderStr = buildOrderString(orderedGamesSplitStr, curGameId, isExistingGame);
        {

            String key = Integer.toString(curGameId);

            editor.putString(key, strToSave);

            // Both writes go through one apply, so the save and the order list change together.
            editor.putString(sharedPrefKeyGamesOrder, finalOrderStr);
            editor.apply();
            Log.v("   J U S T    STORED"," ----  - - - - - - - - - - - -   ------ - - - - - - - - - - ------");
        }
    }

    /**
     * Puts curGameId first, followed by the rest of prefStr. For an existing game its earlier
     * "id;" is removed so it is not listed twice. With single-digit ids from saveGame, "2;" cannot
     * match inside another id.
     */
    private static String buildOrderString(
            String prefStr,
            int curGameId,
            boolean isExistingGame
    ) {
        String finalOrderStr = "";

        // the current game goes first
        finalOrderStr = finalOrderStr + Integer.toString(curGameId);
        finalOrderStr = finalOrderStr + ";";

        // drop the old position of the current game from the order
        if (!prefStr.isEmpty() && isExistingGame)
        {
            finalOrderStr = finalOrderStr + prefStr.replace(Integer.toString(curGameId) + ";", "");
        }
        else
            finalOrderStr = finalOrderStr + prefStr;

        Log.v("Shared prefs", "Saved Games ORDERED string:\n" + finalOrderStr);
        return finalOrderStr;
    }




    // this function will search through all the scores for each team
    // and return true if there's only one player with the highest score
    // or false if there are tied scores at the Max Score.
    public static boolean determineRoundWinner () {

        int teamCount = GameState.getInstance().getTeamCount();
        int[] teamsScores = new int[teamCount];
        int playerScore = 0;

        // cache scores array and  at the same time..
        // add the round score once more for teams that used a "Joker".
        for(int i = 0; i < teamCount; i++){
            teamsScores[i] = GameState.getInstance().getTeams()[i].getScore();

            if( GameState.getInstance().getTeams()[i].getDoubleJoker()){
                playerScore = GameState.getInstance().getTeams()[i].getTurnScore();
                Log.i("Jokers_2", "x2 enabled for team: "+i+" with round score : " + playerScore );
                // The joker counts the round score a second time. This only changes the local
                // copy; the team's stored score is untouched.
                teamsScores[i] += playerScore;
            }
        }

        // we will assume that the winner will be index 0
        // until we determine if there were tied
        //  highest score
        int maxScoreIdx = 0;
        // Strict < keeps the first team holding the maximum. With scores [4,7,7], index 1 leads
        // and team 2 is found tied.
        for (int k = 0; k < teamCount; k++ ){
            if(teamsScores[maxScoreIdx] < teamsScores[k]  ){
                maxScoreIdx = k;
            }
        }
        boolean isTie = false;
        // Only ties at the maximum count. Every tied team and the leader get tagged, while equal
        // lower scores are ignored. Tags are only set here, never cleared.
        for(int j=0; j < teamCount; j++){
            if( j != maxScoreIdx ){
                if(teamsScores[j] == teamsScores[maxScoreIdx]){
                    isTie = true;
                    GameState.getInstance().getTeams()[j].setInSuddenDeath(isTie);
                }
            }
        }
        if(isTie){
            // there is more than one winner
            GameState.getInstance().getTeams()[maxScoreIdx].setInSuddenDeath(isTie);
            Log.i("Jokers_2", "isTie: "+ false );
            return false;
        } else{
            // Recorded only when a single team leads.
            GameState.getInstance().setWinnerIndex(maxScoreIdx);
            Log.i("Jokers_2", "isTie: true. Winner is -> "+ maxScoreIdx );
            return true;
        }
    }


    /**
     * Clears every theme choice, then keeps slot 8 chosen. The array needs at least nine entries.
     */
    public static void chooseFootballThemeOnly() {
        boolean[] themeChosenArray = GameState.getInstance().getThemeChosen();
        for (int i = 0; i < themeChosenArray.length; i++) {
            themeChosenArray[i] = false;
        }
        themeChosenArray[8] = true;
    }

    public static String getRoundText() {
        int n = 0;
        int m = 0;
        if(GameState.getInstance().getSuddenDeath()) {
            n = GameState.getInstance().getRoundCount() + GameState.getInstance().getCurrentRound();
            m = n;
        } else {
            n = GameState.getInstance().getCurrentRound();
            m = GameState.getInstance().getRoundCount();
        }
        return n +"/"+ m;
    }


    /**
     * Slot 8 is opened and chosen only with the football or premium purchase. Nothing here turns
     * it off otherwise.
     */
    private static void resetJokers() {
        if (GameState.getInstance().getFootballPurchased() ||
                GameState.getInstance().getPremiumPurchased()) {
            GameState.getInstance().setThemeAvailable(8, true);
            GameState.getInstance().setThemeChosen(8, true);
        }
    }

    /**
     * Returns the next Question in given theme and language.
     * Marks the selected Question as played.
     */
    public static GameState.Question nextQuestion
    (int theme, int lang, ContentDatabase db) {
        SQLiteDatabase writableDb = db.getWritableDatabase();
        GameState.Question q = null;
        Log.i("[anr_fix]", "UsedQuestions:" + GameState.getInstance().getUsedQuestionIds());
        // Draws again while the id is already used this session, marking the used one played so
        // the next draw moves past it; once a skipped one comes back, the theme holds no unused
        // question in this language and it is asked again. The id is added to the used set and
        // marked played before the connection closes.
        HashSet<Integer> skippedIds = new HashSet<>();
        do {
            if (q != null) db.markPlayed(writableDb, q.getId());
            q = db.selectLeastPlayedQuestion(writableDb, theme, lang);
        } while (GameState.getInstance().getUsedQuestionIds().contains(q.getId()) && skippedIds.add(q.getId()));
        // Scores screens call this from the background while saveGame serializes the set.
        synchronized (GameState.getInstance().getUsedQuestionIds()) {
            GameState.getInstance().getUsedQuestionIds().add(q.getId());
        }
        db.markPlayed(writableDb, q.getId());
        writableDb.close();
        return q;
    }

    /**
     * isMaintenanceDue reads this timestamp back.
     */
    public static void saveLastMaintainTime(SharedPreferences sharedPref) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("APP_LAST_MAINTAIN", System.currentTimeMillis());
        editor.apply();
    }

    // lets "isTopScoreTied" determine if another team
    // has the same score as the team with the highest score.
    private static boolean isTeamTied(int teamCount, int[] teamsScores, int iTeamWithMaxScore){

        for(int k = 0; k < teamCount; k++){
            if( k != iTeamWithMaxScore) {
                Log.v( "$%^&*&^^%&%$^^&&", "checking.......: " + k);
                if (teamsScores[iTeamWithMaxScore] == teamsScores[k]) {
                    Log.v( "$%^&*&^^%&%$^^&&", "NEW TEAM WITH MAX SCORE: " + k);
                    // there is a Tie between at least two teams
                    return true;
                }
            }
        }
        // there were no other teams with the same score as the current Max
        return false;
    }

    // removes the stored order of the saved games
    public static void clearSavedOrder(SharedPreferences sharedPref) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("app_games_order_key");
        editor.apply();
    }


    /**
     * Rebuilds the theme queue from the nine choice flags and shuffles it. Always returns true.
     */
    public static boolean prepareThemeQueue(boolean[] themeChosenArray) {
        GameState.getInstance().resetRound();

        GameState.getInstance().themeQueue.clear();
        // Nine chosen themes, with id 11 among them once, fill 10 of these 15 slots.
        GameState.getInstance().themeQueue.allocate(15);

        for (int i = 1; i <= 9; i++) {
            if (GameState.getInstance().getThemeChosen()[i - 1]) {    // Theme Selected
                GameState.getInstance().themeQueue.add(GameState.themeIds[i - 1]);
                if (GameState.themeIds[i - 1] == 11) {
                    // theme 11 is queued twice
                    GameState.getInstance().themeQueue.add(GameState.themeIds[i - 1]);
                }
            }
        }

        GameState.getInstance().themeQueue.shuffle();

        Log.i(">", "> Ring Buffer Content:");
        GameState.getInstance().themeQueue.dump();

        return true;
    }

    /**
     * teamScores[0] seeds the maximum, so the array needs an element even when teamCount is 0.
     * Only the first teamCount entries are compared.
     */
    public static int maxScore(int teamCount, int[] teamScores) {
        Log.v("CALCULATING MAXSCORE:", " ..........................");
        int maxScore = teamScores[0];

        for (int i = 0; i < teamCount; i++){
                Log.v("CALCULATING MAXSCORE:", " score of team "+i +" ---> "+teamScores[i]);
                if ( teamScores[i] > maxScore)
                    maxScore = teamScores[i];
        }
        Log.v("CALCULATING MAXSCORE:", " maxScore to be returned: "+maxScore);
        return maxScore;
    }

    /**
     * Returns the first index holding the maximum, or 0 when teamCount is 0.
     */
    public static int indexOfMaxScore(int teamCount, int[] teamScores) {
        int maxScoreIdx = 0;
        for (int k = 0; k < teamCount; k++ ){
            if( teamScores[maxScoreIdx] < teamScores[k] )
                maxScoreIdx = k;
        }
        return maxScoreIdx;
    }

    /**
     * Format: four team colour slots each followed by ";;;", then the save time in millis and ";;;",
     * then gson.toJson of the GameState. Two teams with colours 0 and 2 before sudden death give
     * "0;;;2;;;;;;;;;<millis>;;;<state>". split(";;;", 6) therefore puts the whole state at index 5.
     */
    public static String buildSaveString() {
        int nTeam = GameState.getInstance().getTeamCount();
        Gson gson = new Gson();
        String s = "";
        for(int i = 0; i <4; i++){
            // Slots past the team count, and untagged teams in sudden death, stay empty
            // but keep their ";;;", so the state index never moves.
            if(i < nTeam) { // encode colour

                // in sudden death only the tagged
                // teams get their colour recorded.
                if( GameState.getInstance().getSuddenDeath() ) {
                    if (GameState.getInstance().getTeams()[i].getInSuddenDeath()) {
                        s = s.concat(Integer.toString(GameState.getInstance().getTeams()[i].getColorIndex()));
                    }
                } else{
                    s = s.concat(Integer.toString(GameState.getInstance().getTeams()[i].getColorIndex()));
                }

            }
            s = s.concat(";;;");
        }
        s = s.concat( Long.toString(System.currentTimeMillis()) );
        s = s.concat( ";;;" );

        String gameStateJson;
        // nextQuestion may add a used id from a background thread meanwhile.
        synchronized (GameState.getInstance().getUsedQuestionIds()) {
            gameStateJson = gson.toJson(GameState.getInstance());
        }

        Log.v("PRINTING TO BE SAVED"," --------------------------------------------------");
        Log.v("Shared prefs","Saved Game string:\n" + gameStateJson);
        return s.concat(gameStateJson);
    }


    /**
     * Returns the value of the first child of the first tagName element. A missing tag, or an
     * element with no children, throws NullPointerException.
     */
    public static String getXmlValue(String tagName, Element element) {
        NodeList qtag = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node nodeData = qtag.item(0);
        String value = nodeData.getNodeValue();
        return value;
    }


    /**
     * Returns 1 for French and 2 otherwise. startNewRound passes this as the language argument of
     * the question lookup.
     */
    public static int getLanguageCode(SharedPreferences sharedPref) {

        boolean isFrenchLang = isFrench(sharedPref);
        if (isFrenchLang)
            return 1;
        else return 2;
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }


    /**
     * Purchase flags are read before GameState.reset() and written back after it so the reset
     * keeps them. resetJokers runs after loadPreferences, so it sees the restored flags. Any
     * failure reading secret_settings.xml is caught and printed, leaving the state already loaded.
     */
    public static void loadSecretSettings(Context context) {
        // keep the purchase states across the reset
        boolean bFootball = GameState.getInstance().getFootballPurchased();
        boolean bJokers = GameState.getInstance().getJokersPurchased();
        boolean bNoAds = GameState.getInstance().getNoAdsPurchased();
        boolean bPremium = GameState.getInstance().getPremiumPurchased();

        GameState.reset(); //reset to default
        GameState.getInstance().setFootballPurchased(bFootball);
        GameState.getInstance().setJokersPurchased(bJokers);
        GameState.getInstance().setNoAdsPurchased(bNoAds);
        GameState.getInstance().setPremiumPurchased(bPremium);

        //Load the previous states here:
        GameState.getInstance().loadPreferences(context);

        resetJokers();

        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("secret_settings.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("game");
            {

                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        Boolean isJokersOff = Integer.valueOf(getXmlValue("jokers", eElement)) == 0;
                        Integer dumpAnswerScore = Integer.valueOf(getXmlValue("dump_answer_score", eElement));
                        Log.v("------->", "JOKERS VERSION JUST READ: " + isJokersOff);
                        Log.v("------->", "dump_answer_score VERSION JUST READ: " + dumpAnswerScore);

                    }
                }
            }

            nList = doc.getElementsByTagName("ads");
            {

                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        getXmlValue("unit_id", eElement);
                        Integer.valueOf(getXmlValue("every_x_questions", eElement));
                        getXmlValue("full_screen", eElement);
                        getXmlValue("admob_id", eElement);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLastRound() {
        int n = 0;
        int m = 0;
        if(GameState.getInstance().getSuddenDeath()) {
            return true;
        } else {
            n = GameState.getInstance().getCurrentRound();
            m = GameState.getInstance().getRoundCount();
            return n == m;
        }
    }

    /**
     * In sudden death only tagged teams play, so current is last when no later team is tagged.
     * Before it only the highest index is last.
     */
    public static boolean isLastPlayer(int current) {

        boolean lastPlayer = false;
        int teamCount = GameState.getInstance().getTeamCount();

        // in sudden death
        if( GameState.getInstance().getSuddenDeath() ){
            // determine if any next team is playing
            for(int it = (current+1); it < teamCount; it++){
                if( GameState.getInstance().getTeams()[it].getInSuddenDeath() ){
                    return false;
                }
            }
            return true;
        }

        lastPlayer = current == (teamCount-1);
    return lastPlayer;
    }

    // This function will inform if we should show this app in French or not
    public static boolean isFrench(SharedPreferences sharedPref) {
        Log.i("[localization_tag]", "is_app_fr");
        // If APP LANG is not set
        if (sharedPref.getString("APP_LANG_KEY", "").isEmpty())
        {
            Log.i("[localization_tag]", "APP_LANG_KEY is not found");
            Log.i("[localization_tag]", "Detected language: " + Locale.getDefault().getLanguage());
            // With no stored choice the device language decides. Any language code starting with
            // "fr" counts.
            if (Locale.getDefault().getLanguage().startsWith("fr")) {
                Log.i("[localization_tag]", "is_app_fr: true");
                return true;
            }
            else {
                Log.i("[localization_tag]", "is_app_fr: false");
                return false;
            }
        }
        else {
            Log.i("[localization_tag]", "APP_LANG_KEY is found");
            // A stored choice overrides the device language. Any value but "fr" means not French.
            if (sharedPref.getString("APP_LANG_KEY", "").equals("fr")) {
                Log.i("[localization_tag]", "is_app_fr: true");
                return true;
            } else {
                Log.i("[localization_tag]", "is_app_fr: false");
                return false;
            }
        }
    }

    public static boolean hasLanguageSet(SharedPreferences sharedPref) {
        return !sharedPref.getString("APP_LANG_KEY", "").isEmpty();
    }



    public static boolean isMaintenanceDue(SharedPreferences sharedPref) {
        // A missing timestamp reads as 0, so the elapsed time is the whole epoch offset and
        // maintenance is due on first run.
        long lastMaintainTime = sharedPref.getLong("APP_LAST_MAINTAIN", 0L);
        long currentSystemTime = System.currentTimeMillis();
        long timeElapsedSinceLastMaintenance = currentSystemTime - lastMaintainTime;
        // 1 week is 604 800 000 millisecs
        if(timeElapsedSinceLastMaintenance > 604800000L){
            return true;
        }
        return false;
    }

    public static boolean isLastTurn() {
        // the current player is the last player of the last round
        return GameUtils.isLastPlayer( GameState.getInstance().getCurrentTeam() ) && isLastRound();
    }

    public static boolean isTopScoreTied(){
        // this function will search through all the scores for each team
        // and return true if another team has the same score as the team
        // with the highest score, false otherwise.

        int teamCount = GameState.getInstance().getTeamCount();
        int[] teamsScores = new int[teamCount];
        int playerScore = 0;

        // cache scores array and  at the same time..
        // add the round score once more for teams that used a "Joker".
        for(int i = 0; i < teamCount; i++){
            teamsScores[i] = GameState.getInstance().getTeams()[i].getScore();
            Log.v("teamsScores[", i + "] =" + teamsScores[i]);
            if( GameState.getInstance().getTeams()[i].getDoubleJoker()){
                playerScore = GameState.getInstance().getTeams()[i].getTurnScore();
                Log.i("Jokers_2", "x2 enabled for team: "+i+" with round score : " + playerScore );
                teamsScores[i] += playerScore;
            }
        }

        // Unlike determineRoundWinner, this tags and stores nothing.
        int maxScoreIdx = indexOfMaxScore(teamCount, teamsScores);
        Log.v("Jokers_2","max score TEAM: "+ maxScoreIdx);
        if( isTeamTied(teamCount, teamsScores, maxScoreIdx) ){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Switches from current activity to next activity. Also finishes
     * current activity.
     */
    public static void switchActivity(Activity a, Class b) {
        Intent intent = new Intent(a, b);
        a.startActivity(intent);
        a.finish();
    }

    /**
     * Switches from current activity to next activity. Also finishes
     * current activity. The intent to switch to the next activity also
     * contains the game state.
     */
    public static void switchActivityWithState(Activity a, Class b) {
        Intent i = new Intent(a, b);
        // CLEAR_TOP returns to an existing instance of b and drops the activities above it.
        // "GameState" carries the buildSaveString format and "ActivityOrigin" the caller's name.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ActivityOrigin", a.getLocalClassName());
        i.putExtra("GameState", buildSaveString());
        a.startActivity(i);
        a.finish ( );
    }

    public static void openActivity(Activity a, Class b) {
        Intent intent = new Intent(a, b);
        a.startActivity(intent);
    }

    /**
     * Opens a new activity and finishes the current one. Also stores the
     * state of the game.
     * Difference from switchActivityWithState: no intent flags are set.
     */
    public static void openActivityWithState(Activity a, Class b) {
        Intent intent = new Intent(a, b);
        intent.putExtra("ActivityOrigin", a.getLocalClassName());
        intent.putExtra("GameState", buildSaveString());
        a.startActivity(intent);
        a.finish ( );
    }

    /**
     * Joker bonuses are folded into the stored scores, and the jokers switched off, before
     * markTopTeams. Tagging therefore sees the boosted totals: score 10 with round score 4 becomes
     * 14.
     */
    public static void startNewRound(Context context, SharedPreferences sharedPref) {
        int teamCount = GameState.getInstance().getTeamCount();
        int lang = 0;
        {
            // USE BONUS POINTS
            int score = 0;
            int bonus = 0;
            // if a team used a "Joker", then add its round score
            for (int i = 0; i < teamCount; i++) {

                if (GameState.getInstance().getTeams()[i].getDoubleJoker()) {
                    bonus = GameState.getInstance().getTeams()[i].getTurnScore();
                    score = GameState.getInstance().getTeams()[i].getScore();
                    Log.i("Jokers_2", "Possible fix: Shoud add " + bonus + " for team " + i);

                    // Add bonus to current score
                    GameState.getInstance().getTeams()[i].setScore(score + bonus);

                    // Disable the joker
                    GameState.getInstance().getTeams()[i].setDoubleJoker(false);
                }
            }
        }
        // DETERMINE THE TEAM THAT'S GETTING PLAYED
        teamCount = GameState.getInstance().getTeamCount();

        // tag the teams with the highest score
        markTopTeams(teamCount);
        // The first tagged team in index order starts. If none is tagged, team 0 starts.
        int nextTeam = 0;
        // sudden death starts
        GameState.getInstance().setSuddenDeath(true);
        GameState.getInstance().setSuddenDeathStarting(true);

        // the first tagged team plays next
        for (int k = 0; k < teamCount; k++) {
           if(GameState.getInstance().getTeams()[k].getInSuddenDeath()){
                nextTeam = k;
                break;
           }
        }

        int theme = GameState.getInstance().themeQueue.next();
        {
            lang = getLanguageCode(sharedPref);

            Log.i("new_algo", "Next theme: " + theme);
            Log.i(">", "NEW_QUESTION");

        }
        ContentDatabase db = new ContentDatabase(context);
        SQLiteDatabase writableDb = db.getWritableDatabase();
        GameState.Question q = null;
        // This is the same draw as nextQuestion: it repeats while the id was already used this
        // session, until a skipped one comes back.
        HashSet<Integer> skippedIds = new HashSet<>();
        do {
            if (q != null) db.markPlayed(writableDb, q.getId());
            q = db.selectLeastPlayedQuestion(writableDb, theme, lang);
        } while (GameState.getInstance().getUsedQuestionIds().contains(q.getId()) && skippedIds.add(q.getId()));
        GameState.getInstance().getUsedQuestionIds().add(q.getId());
        db.markPlayed(writableDb, q.getId());
        writableDb.close();
        String title = q.getText();
        int questionId = q.getId();

        // Resets the per-round state: 60-second timer, speed 1, no active joker.
        GameState.getInstance().setCurrentTeam(nextTeam);
        GameState.getInstance().setCurrentRound(1);
        GameState.getInstance().setQuestionText(title);
        GameState.getInstance().setQuestionId(questionId);
        GameState.getInstance().setSpeedMultiplier(1);
        GameState.getInstance().setTimerSeconds(60);
        GameState.getInstance().setActiveJoker(-1);
        GameState.getInstance().onRoundStart(-1);
    }



    /**
     * go through the list of teams and tag the ones
     * that have the highest score.
     */
    private static void markTopTeams(int teamCount) {
        // Tags every team equal to the top score. Tags are only ever set here, so earlier tags
        // stay.
        int[] teamScores = new int[teamCount];

        for (int i = 0; i < teamCount; i++) {
            teamScores[i] = GameState.getInstance().getTeams()[i].getScore();
        }
        int maxNumber = maxScore(teamCount, teamScores);

        for (int i = 0; i < teamCount; i++) {
            if(teamScores[i] == maxNumber){
                GameState.getInstance().getTeams()[i].setInSuddenDeath(true);
            }
        }
    }

    /**
     * Drops "id;" from the order and the save stored under that id. With ids 0–4 from saveGame, a
     * plain replace matches only that entry: removing 0 from "2;0;1;" gives "2;1;". An id that is
     * not listed leaves the order unchanged.
     */
    public static void removeSavedGame(Context context, int gameIdToBeremoved) {
        SharedPreferences sharedPref = context.getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);

        Log.v("REMOVE SHARED PREF", " key to be removed: '" + gameIdToBeremoved + "'");
        String orderedIndexesResultStr = sharedPref.getString("app_games_order_key", "");
        Log.v("REMOVE SHARED PREF", " orderedIndexesResultStr: '" + orderedIndexesResultStr + "'");



        {
            Log.v("BEFORE STARTING APP"," , IS SAVED GAMES EMPTY? --> " + sharedPref.getString("app_games_order_key", ""));

            // Array of the ids of the saved games
            String[] gamesOrderArrStr = orderedIndexesResultStr.split(";");
            Log.v("REMOVE SHARED PREF", " gamesOrderArrStr.length: '" + gamesOrderArrStr.length + "'");


            Log.v("BEFORE STARTING APP"," , IS SAVED GAMES EMPTY? --> " + sharedPref.getString("app_games_order_key", ""));
            Log.v("BEFORE STARTING APP"," , CHECKING FOR SAVED GAMES variable: " +  gamesOrderArrStr);

            orderedIndexesResultStr = orderedIndexesResultStr.replace(Integer.toString(gameIdToBeremoved) + ";", "");

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.remove(Integer.toString(gameIdToBeremoved));

            editor.putString("app_games_order_key", orderedIndexesResultStr);
            editor.apply();
            Log.v("REMOVE SHARED PREF", "Id Removed: " + gameIdToBeremoved);
            Log.v("REMOVE SHARED PREF", "New value of orderedGamesStr:::" + orderedIndexesResultStr );
        }
    }

    /**
     * Reads the save under the saved game id and returns before parsing when that id is -1.
     * The save must exist in buildSaveString format, since the state comes from field 5 of the
     * split.
     */
    public static void loadLastGame(Context context) {
        Gson gson = new Gson();
        SharedPreferences sharedPref = context.getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);

        int savedGameId = GameState.getInstance().getSavedGameId();

        String defaultValue = "none";
        String key = Integer.toString(savedGameId);
        String savedGameSplitStr = sharedPref.getString(key, defaultValue);
        String[] lastsavedGameStr_arr = savedGameSplitStr.split(";;;", 6);

        if(GameState.getInstance().getSavedGameId() == -1) return;

        // the game state follows the 4 team scores and the save time
        String s = lastsavedGameStr_arr[5];
        GameState.setInstance(context, gson.fromJson(s, GameState.class));

        // Upon loading the last saved game.. we make sure to let it be the latest item in queue
        GameUtils.saveGame(context);
    }


}
