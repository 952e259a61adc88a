/*
 * Keeps one team's name, colour index, two scores, joker flags and count, and sudden-death flag,
 * with three-slot boolean arrays for joker use and wrong answers; GameState.createTeams builds one
 * per team index.
 */
package gps.devineuf;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The colour index stays -1 until it is set. Both jokers start off.
 */
public class Team {
    /**
     * Each annotation here gives Gson a JSON key unlike the Java name, so keys and field names do
     * not line up in JSON.
     */
    @SerializedName("position")
    private int colorIndex;
    /**
     * turnScore and score are separate counters; both start at 0, and each changes only through
     * its own setter.
     */
    @SerializedName("correctAnswers")
    private int turnScore;
    private int score;

    @SerializedName("active")
    private boolean plusTwoJoker;
    @SerializedName("eliminated")
    private boolean doubleJoker;
    private String name;
    /**
     * Starts at 3, and setJokersLeft stores whatever value it is given.
     */
    @SerializedName("lives")
    private int jokersLeft;
    @SerializedName("turnFinished")
    private boolean inSuddenDeath;
    @SerializedName("answered")
    private boolean[] jokersUsed;
    private boolean[] wrongAnswers;

    public Team(Context context, int index) {
        this.colorIndex = -1;
        this.turnScore = 0;
        this.score = 0;
        this.jokersLeft = 3;
        this.inSuddenDeath = false;
        // Three slots each, so setJokersUsed accepts only indices 0 to 2.
        this.jokersUsed = new boolean[3];
        this.wrongAnswers = new boolean[3];

        for(int i=0; i<this.jokersUsed.length; i++) {
            this.jokersUsed[i]=false;
            this.wrongAnswers[i]=false;

        }

        // Indices 0 to 3 take a default name from the string resources; any other index leaves the
        // name null until setName is called.
        switch (index) {
            case 0:
                this.name = context.getString(R.string.default_name_team_1);
                break;
            case 1:
                this.name = context.getString(R.string.default_name_team_2);
                break;
            case 2:
                this.name =context.getString(R.string.default_name_team_3);
                break;
            case 3:
                this.name =context.getString(R.string.default_name_team_4);
                break;
        }

    }

    public int getScore() {
        return this.score;
    }

    /**
     * Returns the live array, so writes through it change this team without going through
     * setJokersUsed.
     */
    public boolean[] getJokersUsed() {
        return jokersUsed;
    }

    public boolean getPlusTwoJoker() {
        return this.plusTwoJoker;
    }

    public boolean getDoubleJoker() {
        return this.doubleJoker;
    }

    public int getJokersLeft() {
        return this.jokersLeft;
    }

    public String getName() {
        return this.name;
    }

    public int getTurnScore() {
        return this.turnScore;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    public boolean getInSuddenDeath() {
        return this.inSuddenDeath;
    }

    public void setInSuddenDeath(boolean inSuddenDeath) {
        this.inSuddenDeath = inSuddenDeath;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setJokersUsed(int index, boolean value) {
        this.jokersUsed[index] = value;
    }

    public void setPlusTwoJoker(boolean plusTwoJoker) {
        this.plusTwoJoker = plusTwoJoker;
    }

    public void setDoubleJoker(boolean doubleJoker) {
        this.doubleJoker = doubleJoker;
    }

    public void setJokersLeft(int jokersLeft) {
        this.jokersLeft = jokersLeft;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setTurnScore(int turnScore) {
        this.turnScore = turnScore;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }


}
