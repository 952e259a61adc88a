/*
 * Holds one shared game's settings, purchase flags and in-progress state behind a lazily created
 * singleton. getInstance builds a default state on first use, reset swaps in a fresh one, and
 * setInstance installs a supplied state and then overlays the settings stored in shared
 * preferences. Gson annotations give many fields JSON keys that differ from their Java names.
 * Nested Answer and Question carry the rows ContentDatabase loads, and createTeams builds the Team
 * objects. Several getters hand out the live internal arrays and collections, so writes through
 * them change this state.
 */
package gps.devineuf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import gps.devineuf.game.RingBuffer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

public class GameState {
    private static GameState instance;
    /**
     * Static, so the counter belongs to the class and survives reset and setInstance, unlike every
     * instance field.
     */
    public static int adCounter;
    /**
     * Nine ids, the same count as the slots in themeAvailable and themeChosen; they are not in
     * numeric order.
     */
    public static final int themeIds[] = {1, 2, 8, 4, 5, 9, 7, 11, 12};
    private boolean jokersPurchased;
    private int teamCount = 2;
    /**
     * Gson reads and writes this field under the annotation's key rather than the Java name, and
     * so does every annotated field below; renaming a Java field keeps its key, while editing an
     * annotation changes it.
     */
    @SerializedName("timeLimit")
    private int roundCount = 10;
    private int currentTeam = 0;
    @SerializedName("startingTeam")
    private int currentRound = 1;
    @SerializedName("title")
    private String questionText = null;
    @SerializedName("selectedIndex")
    private int questionId = -1;
    private Team[] teams = null;
    private boolean footballPurchased = false;
    private boolean noAdsPurchased = false;
    private boolean premiumPurchased = false;
    @SerializedName("paused")
    private boolean jokersOn = false;
    @SerializedName("currentQuestion")
    private int activeJoker = -1;
    private double speedMultiplier = 1.0;
    private int timerSeconds = 60;
    @SerializedName("helpShown")
    private boolean reverseMode = false;
    @SerializedName("bonus")
    private int reverseModeTurns = 0;
    @SerializedName("lastPlayedIndex")
    private int winnerIndex = -1;
    @SerializedName("tutorialDone")
    private boolean suddenDeath = false;
    @SerializedName("wonGame")
    private boolean suddenDeathStarting = false;
    @SerializedName("gameOver")
    private boolean footballMode = false;
    @SerializedName("random")
    public RingBuffer themeQueue = new RingBuffer();
    /**
     * Questions grouped by theme id; it starts empty and getQuestionsByTheme returns this same
     * map, not a copy.
     */
    private SparseArray<ArrayList<Question>> questionsByTheme = new SparseArray<>();
    /**
     * As a set it holds each question id at most once, and getUsedQuestionIds returns this same
     * set.
     */
    private HashSet<Integer> usedQuestionIds = new HashSet<>();
    private boolean[] themeAvailable;
    private boolean[] themeChosen;
    @SerializedName("previousTheme")
    private int savedGameId;
    private boolean soundOn;
    private boolean adsOn;
    private boolean statsOn;
    @SerializedName("locked")
    private boolean noJokersVersion;
    private int minScore;
    @SerializedName("maxScore")
    private int adInterval;


    /**
     * Starts with the first eight of nine theme slots available and chosen and the ninth off.
     * The poisoned answer scores -5 and an ad comes every 4 scores screens.
     */
    private GameState() {
        this.usedQuestionIds = new HashSet<>();
        this.themeAvailable = new boolean[9];
        int i = 0;
        while (i < 8) {
            this.themeAvailable[i] = true;
            i++;
        }
        while (i < 9) {
            this.themeAvailable[i] = false;
            i++;
        }
        this.themeChosen = new boolean[9];
        int i2 = 0;
        while (i2 < 8) {
            this.themeChosen[i2] = true;
            i2++;
        }
        while (i2 < 9) {
            this.themeChosen[i2] = false;
            i2++;
        }
        this.savedGameId = -1;
        this.soundOn = true;
        this.adsOn = true;
        this.statsOn = true;
        this.noJokersVersion = false;
        this.minScore = -5;
        this.adInterval = 4;
    }

    /**
     * Preferences are not reloaded here, so sound, ads and stats fall back to true and the
     * purchase flags to false until loadPreferences runs.
     */
    public static void reset() {
        instance = new GameState();
    }

    public static void setAdCounter(int counter) {
        adCounter = counter;
    }

    /**
     * The state is stored before loadPreferences runs, so the preference values replace the sound,
     * ads, stats and purchase flags the supplied state carried.
     */
    public static void setInstance(Context ctx, GameState state) {
        instance = state;
        instance.loadPreferences(ctx);
    }

    public static int getAdCounter() {
        return adCounter;
    }

    /**
     * Creates a default state only when none is stored; later calls return the same object until
     * reset or setInstance replaces it.
     */
    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }


    public boolean getStatsOn() {
        return this.statsOn;
    }

    public boolean getFootballMode() {
        return this.footballMode;
    }

    public boolean getFootballPurchased() {
        return this.footballPurchased;
    }

    public boolean getJokersOn() {
        return this.jokersOn;
    }

    public boolean getNoAdsPurchased() {
        return this.noAdsPurchased;
    }

    public boolean getNoJokersVersion() {
        return this.noJokersVersion;
    }

    public boolean getPremiumPurchased() {
        return this.premiumPurchased;
    }

    public boolean getReverseMode() {
        return this.reverseMode;
    }

    public boolean getSuddenDeath() {
        return this.suddenDeath;
    }

    public boolean getSuddenDeathStarting() {
        return this.suddenDeathStarting;
    }

    public void setCurrentRound(int currentRound) {
        this.currentRound = currentRound;
    }


    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    public void setTeamCount(int teamCount) {
        this.teamCount = teamCount;
    }

    public static class Answer {
        private int id = -1;
        private String answer = null;
        private int type = -1;
        private int score = -1;

        /**
         * Sorts from highest to lowest score by subtraction. Example: scores 10 and 3 give 3 - 10
         * = -7, so the 10-point answer comes first.
         */
        public static Comparator<Answer> SCORE_DESC = new Comparator<Answer>() {
            @Override
            public int compare(Answer a1, Answer a2) {
                int a2Score = a2.getScore();
                int a1Score = a1.getScore();

                return a2Score - a1Score; // Descending order
            }
        };

        public String getAnswer() {
            return this.answer;
        }

        public int getId() {
            return this.id;
        }

        public int getScore() {
            return this.score;
        }

        public int getType() {
            return this.type;
        }

        /**
         * True only for type 2; an answer whose type was never set keeps -1 and is not special.
         */
        public boolean isSpecial() {
            return this.type == 2;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void onQuestion(int questionId) {
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * selectLeastPlayedQuestion returns an instance that still has these defaults, id -1 and null
     * text, when no question matches.
     */
    public static class Question {
        private int id = -1;
        private String text = null;

        public int getId() {
            return this.id;
        }

        public String getText() {
            return this.text;
        }

        public void onTheme(int theme) {
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Reads the app's private preference file. A missing key falls back to true for sound, ads and
     * stats and to false for each purchase flag; all other fields stay as they are.
     */
    public void loadPreferences(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);
        this.soundOn = settings.getBoolean("app_sound_key", true);
        this.adsOn = settings.getBoolean("app_ads_key", true);
        this.statsOn = settings.getBoolean("app_stats_key", true);
        this.footballPurchased = settings.getBoolean("app_football_purchased", false);
        this.noAdsPurchased = settings.getBoolean("app_no_ads_purchased", false);
        this.jokersPurchased = settings.getBoolean("app_jokers_v2_purchased", false);
        this.premiumPurchased = settings.getBoolean("app_premium_purchased", false);
    }

    public void setCurrentTeam(int currentTeam) {
        this.currentTeam = currentTeam;
    }

    /**
     * Puts the turn and round counters back to a game's start, as a new GameState has them.
     */
    public void resetRound() {
        this.currentTeam = 0;
        this.currentRound = 1;
    }

    public void setAdsOn(boolean adsOn) {
        this.adsOn = adsOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setStatsOn(boolean statsOn) {
        this.statsOn = statsOn;
    }

    public void setSpeedMultiplier(double speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public void onRoundStart(int round) {
    }

    public void setActiveJoker(int activeJoker) {
        this.activeJoker = activeJoker;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setFootballMode(boolean footballMode) {
        this.footballMode = footballMode;
    }

    public void setFootballPurchased(boolean footballPurchased) {
        this.footballPurchased = footballPurchased;
    }

    public int getCurrentRound() {
        return this.currentRound;
    }

    public void setSavedGameId(int savedGameId) {
        this.savedGameId = savedGameId;
    }

    public void setJokersOn(boolean jokersOn) {
        this.jokersOn = jokersOn;
    }

    public int getRoundCount() {
        return this.roundCount;
    }

    public void setJokersPurchased(boolean jokersPurchased) {
        this.jokersPurchased = jokersPurchased;
    }

    public int getTeamCount() {
        return this.teamCount;
    }

    public void setNoAdsPurchased(boolean noAdsPurchased) {
        this.noAdsPurchased = noAdsPurchased;
    }

    public int getCurrentTeam() {
        return this.currentTeam;
    }

    public void setPremiumPurchased(boolean premiumPurchased) {
        this.premiumPurchased = premiumPurchased;
    }

    public double getSpeedMultiplier() {
        return this.speedMultiplier;
    }

    public void setReverseMode(boolean reverseMode) {
        this.reverseMode = reverseMode;
    }

    public int getActiveJoker() {
        return this.activeJoker;
    }

    public void setReverseModeTurns(int reverseModeTurns) {
        this.reverseModeTurns = reverseModeTurns;
    }

    public int getTimerSeconds() {
        return this.timerSeconds;
    }

    /**
     * Stores the caller's array itself rather than a copy, so the caller's later writes show up
     * here, and setThemeChosen(int, boolean) then writes into this stored array.
     */
    public void setThemeChosen(boolean[] themeChosen) {
        this.themeChosen = themeChosen;
    }

    public String getQuestionText() {
        return this.questionText;
    }

    /**
     * The index must lie within the stored array, 0 to 8 for the constructor's array; otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setThemeChosen(int index, boolean value) {
        this.themeChosen[index] = value;
    }

    public int getQuestionId() {
        return this.questionId;
    }

    public void setSuddenDeath(boolean suddenDeath) {
        this.suddenDeath = suddenDeath;
    }

    /**
     * No method in this class changes it after the constructor sets -5.
     */
    public int getMinScore() {
        return this.minScore;
    }

    public void setSuddenDeathStarting(boolean suddenDeathStarting) {
        this.suddenDeathStarting = suddenDeathStarting;
    }

    public int getAdInterval() {
        return this.adInterval;
    }

    /**
     * The index must be 0 to 8, the size the constructor gives this array.
     */
    public void setThemeAvailable(int index, boolean value) {
        this.themeAvailable[index] = value;
    }

    public void setWinnerIndex(int winnerIndex) {
        this.winnerIndex = winnerIndex;
    }

    public int getSavedGameId() {
        return this.savedGameId;
    }

    /**
     * Returns the live array, so changing an element here changes availability without going
     * through the setter.
     */
    public boolean[] getThemeAvailable() {
        return this.themeAvailable;
    }

    public SparseArray<ArrayList<Question>> getQuestionsByTheme() {
        return this.questionsByTheme;
    }

    public int getReverseModeTurns() {
        return this.reverseModeTurns;
    }

    public boolean[] getThemeChosen() {
        return this.themeChosen;
    }

    /**
     * Null until createTeams has run.
     */
    public Team[] getTeams() {
        return this.teams;
    }

    public HashSet<Integer> getUsedQuestionIds() {
        return this.usedQuestionIds;
    }

    public int getWinnerIndex() {
        return this.winnerIndex;
    }


    /**
     * Replaces any earlier teams with count new ones, each built with its array index. Team gives
     * default names only to indices 0 to 3, so from the fifth team on the name starts null. A
     * count of 0 gives an empty array, and a negative count throws NegativeArraySizeException.
     */
    public void createTeams(Context ctx, int count) {
        this.teams = new Team[count];
        for (int i = 0; i < count; i++) {
            this.teams[i] = new Team(ctx, i);
        }
    }

    public boolean getJokersPurchased() {
        return this.jokersPurchased;
    }

    public boolean getAdsOn() {
        return this.adsOn;
    }

    public boolean getSoundOn() {
        return this.soundOn;
    }
}
