package gps.devineuf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import gps.devineuf.game.RingBuffer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Process-wide game state reached through getInstance. It is rebuilt by reset and replaced by
 * setInstance.
 */
public class GameState {
    private static GameState instance;
    /**
     * Static, so it survives reset and setInstance.
     */
    public static int round;
    /**
     * Nine ids, matching the nine slots of themeAvailable and themeChosen.
     */
    public static final int themeIds[] = {1, 2, 8, 4, 5, 9, 7, 11, 12};
    private boolean jokersPurchased;
    private int teamCount = 2;
    private int timeLimit = 10;
    private int currentTeam = 0;
    private int startingTeam = 1;
    private String title = null;
    private int selectedIndex = -1;
    private Team[] teams = null;
    private boolean footballPurchased = false;
    private boolean noAdsPurchased = false;
    private boolean premiumPurchased = false;
    private boolean paused = false;
    private int currentQuestion = -1;
    private double speedMultiplier = 1.0;
    private int timerSeconds = 60;
    private boolean helpShown = false;
    private int bonus = 0;
    private int lastPlayedIndex = -1;
    private boolean tutorialDone = false;
    private boolean wonGame = false;
    private boolean gameOver = false;
    public RingBuffer random = new RingBuffer();
    private SparseArray<ArrayList<Question>> questionsByTheme = new SparseArray<>();
    private HashSet<Integer> usedQuestionIds = new HashSet<>();
    private boolean[] themeAvailable;
    private boolean[] themeChosen;
    private int previousTheme;
    private boolean soundOn;
    private boolean adsOn;
    private boolean statsOn;
    private boolean locked;
    private int minScore;
    private int maxScore;


    /**
     * Starts with the first eight of nine theme slots available and chosen and the ninth off.
     * Score bounds start at -5 and 4.
     */
    private GameState() {
        new SparseArray<Team>();
        new ArrayList();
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
        this.previousTheme = -1;
        this.soundOn = true;
        this.adsOn = true;
        this.statsOn = true;
        this.locked = false;
        this.minScore = -5;
        this.maxScore = 4;
    }

    /**
     * Code still holding the old instance keeps its stale state, since only the static reference
     * changes.
     */
    public static void reset() {
        instance = null;
        instance = new GameState();
    }

    public static void setRound(int r) {
        round = r;
    }

    /**
     * Preferences overwrite the sound, ads and stats flags and every purchase flag of the given
     * state.
     */
    public static void setInstance(Context ctx, GameState state) {
        instance = null;
        instance = state;
        instance.loadPreferences(ctx);
    }

    public static int getRound() {
        return round;
    }

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }


    public boolean getStatsOn() {
        return this.statsOn;
    }

    public boolean getGameOver() {
        return this.gameOver;
    }

    public boolean getFootballPurchased() {
        return this.footballPurchased;
    }

    public boolean getPaused() {
        return this.paused;
    }

    public boolean getNoAdsPurchased() {
        return this.noAdsPurchased;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public boolean getPremiumPurchased() {
        return this.premiumPurchased;
    }

    public boolean getHelpShown() {
        return this.helpShown;
    }

    public boolean getTutorialDone() {
        return this.tutorialDone;
    }

    public boolean getWonGame() {
        return this.wonGame;
    }

    public void setStartingTeam(int startingTeam) {
        this.startingTeam = startingTeam;
    }


    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setTeamCount(int teamCount) {
        this.teamCount = teamCount;
    }

    /**
     * Fields stay -1 or null until the loader sets them.
     */
    public static class Answer {
        private int id = -1;
        private String answer = null;
        private int type = -1;
        private int score = -1;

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
         * Only type 2 counts as special.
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

    public void loadPreferences(Context ctx) {
        // Each key falls back to its default when it has never been stored, so a fresh install has
        // sound, ads and stats on and nothing purchased.
        SharedPreferences settings = ctx.getSharedPreferences("devineuf_custom_prefs", 0);
        this.soundOn = settings.getBoolean("app_sound_key", true);
        this.adsOn = settings.getBoolean("app_ads_key", true);
        this.statsOn = settings.getBoolean("app_stats_key", true);
        settings.getBoolean("app_firsttime_key", false);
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
        this.startingTeam = 1;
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

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public void setFootballPurchased(boolean footballPurchased) {
        this.footballPurchased = footballPurchased;
    }

    public int getStartingTeam() {
        return this.startingTeam;
    }

    public void setPreviousTheme(int previousTheme) {
        this.previousTheme = previousTheme;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getTimeLimit() {
        return this.timeLimit;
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

    public void setHelpShown(boolean helpShown) {
        this.helpShown = helpShown;
    }

    public int getCurrentQuestion() {
        return this.currentQuestion;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getTimerSeconds() {
        return this.timerSeconds;
    }

    /**
     * Stores the caller's array itself, so later changes by the caller show up here.
     */
    public void setThemeChosen(boolean[] themeChosen) {
        this.themeChosen = themeChosen;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * index must lie in 0 to 8 for the default array, or the array access throws.
     */
    public void setThemeChosen(int index, boolean value) {
        this.themeChosen[index] = value;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setTutorialDone(boolean tutorialDone) {
        this.tutorialDone = tutorialDone;
    }

    public int getMinScore() {
        return this.minScore;
    }

    public void setWonGame(boolean wonGame) {
        this.wonGame = wonGame;
    }

    public int getMaxScore() {
        return this.maxScore;
    }

    public void setThemeAvailable(int index, boolean value) {
        this.themeAvailable[index] = value;
    }

    public void setLastPlayedIndex(int lastPlayedIndex) {
        this.lastPlayedIndex = lastPlayedIndex;
    }

    public int getPreviousTheme() {
        return this.previousTheme;
    }

    /**
     * Returns the live array, so writes by callers change this state.
     */
    public boolean[] getThemeAvailable() {
        return this.themeAvailable;
    }

    /**
     * Returns the live map, so changes by callers change this state.
     */
    public SparseArray<ArrayList<Question>> getQuestionsByTheme() {
        return this.questionsByTheme;
    }

    public int getBonus() {
        return this.bonus;
    }

    public boolean[] getThemeChosen() {
        return this.themeChosen;
    }

    public Team[] getTeams() {
        return this.teams;
    }

    /**
     * Returns the live set, so changes by callers change this state.
     */
    public HashSet<Integer> getUsedQuestionIds() {
        return this.usedQuestionIds;
    }

    public int getLastPlayedIndex() {
        return this.lastPlayedIndex;
    }


    /**
     * Replaces any existing teams. Only indices 0 to 3 get a default name, so with count above 4
     * the later teams have a null name. A negative count throws.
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
