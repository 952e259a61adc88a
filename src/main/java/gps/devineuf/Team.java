package gps.devineuf;

import android.content.Context;

/**
 * Position stays -1 until it is set. Active and eliminated start false.
 */
public class Team {
    private int position;
    private int correctAnswers;
    private int score;

    private boolean active;
    private boolean eliminated;
    private String name;
    private int lives;
    private boolean turnFinished;
    private boolean[] answered;
    private boolean[] wrongAnswers;

    public Team(Context context, int index) {
        this.position = -1;
        this.correctAnswers = 0;
        this.score = 0;
        this.lives = 3;
        this.turnFinished = false;
        // Three slots each, so setAnswered accepts only indices 0 to 2.
        this.answered = new boolean[3];
        this.wrongAnswers = new boolean[3];

        for(int i=0; i<this.answered.length; i++) {
            this.answered[i]=false;
            this.wrongAnswers[i]=false;

        }

        // Any index other than 0 to 3 leaves name null until setName is called.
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
     * Returns the live array, so writes by callers change this team.
     */
    public boolean[] getAnswered() {
        return answered;
    }

    public boolean getActive() {
        return this.active;
    }

    public boolean getEliminated() {
        return this.eliminated;
    }

    public int getLives() {
        return this.lives;
    }

    public String getName() {
        return this.name;
    }

    public int getCorrectAnswers() {
        return this.correctAnswers;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean getTurnFinished() {
        return this.turnFinished;
    }

    public void setTurnFinished(boolean turnFinished) {
        this.turnFinished = turnFinished;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public void setAnswered(int index, boolean value) {
        this.answered[index] = value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEliminated(boolean eliminated) {
        this.eliminated = eliminated;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
