/*
 * Checks the rules that GameUtils applies to the shared GameState: the slots and order of saved
 * games, going back to a game's last save, the winner and sudden death, the theme queue and the
 * choice of language. Tests set up teams through teams(), which sets their number and scores on
 * the current game, and newGame(), which first resets the state.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import gps.devineuf.game.GameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class GameRulesTest extends AppTestCase {

  @Test
  public void savedGamesTakeTheFreeSlotsNewestFirstAndASixthReplacesTheOldest() {
    SharedPreferences saves = app.getSharedPreferences("devineuf_custom_prefs", 0);
    for (int i = 0; i < 5; i++) {
      newGame(i);
      GameUtils.saveGame(app);
    }
    // Five saves take slots 0 to 4, and the order key lists them newest first.
    assertEquals("4;3;2;1;0;", saves.getString("app_games_order_key", ""));

    // No slot is free, so the sixth game takes slot 0, the oldest, and the data under key "0"
    // holds the new score.
    newGame(50);
    GameUtils.saveGame(app);
    assertEquals(0, GameState.getInstance().getSavedGameId());
    assertEquals("0;4;3;2;1;", saves.getString("app_games_order_key", ""));
    assertTrue(saves.getString("0", "").contains("\"score\":50"));

    GameUtils.removeSavedGame(app, 2);
    assertEquals("0;4;3;1;", saves.getString("app_games_order_key", ""));
    assertFalse(saves.contains("2"));
    // The freed slot 2 is taken before any slot is replaced.
    newGame(60);
    GameUtils.saveGame(app);
    assertEquals("2;0;4;3;1;", saves.getString("app_games_order_key", ""));

    // saving a game that has its slot again moves it to the front
    GameState.getInstance().setSavedGameId(3);
    // Slot 3 moves to the front while slot 1, the oldest, stays last.
    GameUtils.saveGame(app);
    assertEquals("3;2;0;4;1;", saves.getString("app_games_order_key", ""));
  }

  @Test
  public void loadLastGameGoesBackToTheGamesLastSaveAndPutsItFirst() {
    SharedPreferences saves = app.getSharedPreferences("devineuf_custom_prefs", 0);
    newGame(7);
    // the game's drawn questions and its place in the theme queue are saved with it
    GameUtils.prepareThemeQueue(GameState.getInstance().getThemeChosen());
    // Advancing the queue once makes buffer[1] the theme that must come next after loading.
    GameState.getInstance().themeQueue.next();
    Integer nextTheme = GameState.getInstance().themeQueue.buffer[1];
    GameState.getInstance().getUsedQuestionIds().add(42);
    GameUtils.saveGame(app);
    newGame(8);
    GameUtils.saveGame(app);
    assertEquals("1;0;", saves.getString("app_games_order_key", ""));

    // game 0 again, with points that were never saved
    newGame(99);
    // Pointing the new game at slot 0 is what tells loadLastGame which save to read.
    GameState.getInstance().setSavedGameId(0);
    GameUtils.loadLastGame(app);
    assertEquals(7, GameState.getInstance().getTeams()[0].getScore());
    assertTrue(GameState.getInstance().getUsedQuestionIds().contains(42));
    assertEquals(nextTheme, GameState.getInstance().themeQueue.next());
    // Loading puts slot 0 ahead of slot 1 in the order.
    assertEquals("0;1;", saves.getString("app_games_order_key", ""));

    // a game that was never saved has nothing to go back to
    newGame(5);
    // The reset game holds no slot, so its score stays and the order is untouched.
    GameUtils.loadLastGame(app);
    assertEquals(5, GameState.getInstance().getTeams()[0].getScore());
    assertEquals("0;1;", saves.getString("app_games_order_key", ""));
  }

  @Test
  public void theWinnerIsTheSingleLeaderWithTheJokerBonusCounted() {
    Team[] teams = teams(4, 7, 7);
    assertTrue(GameUtils.isTopScoreTied()); // true on a tie at the top
    // Teams 1 and 2 share the top score of 7, so no winner is named and only they go into sudden
    // death.
    assertFalse(GameUtils.determineRoundWinner());
    assertFalse(teams[0].getInSuddenDeath());
    assertTrue(teams[1].getInSuddenDeath() && teams[2].getInSuddenDeath());
    assertEquals(-1, GameState.getInstance().getWinnerIndex());

    // team 2's x2 joker counts its round score of 4 again: 5 + 4 beats 7
    teams = teams(5, 7, 5);
    teams[2].setDoubleJoker(true);
    teams[2].setTurnScore(4);
    assertFalse(GameUtils.isTopScoreTied());
    // The bonus counts for the comparison only; team 2's stored score stays 5.
    assertTrue(GameUtils.determineRoundWinner());
    assertEquals(2, GameState.getInstance().getWinnerIndex());
    assertEquals(5, teams[2].getScore());
    for (Team team : teams) {
      assertFalse(team.getInSuddenDeath());
    }
  }

  @Test
  public void suddenDeathKeepsTheTiedTeamsAndCountsItsOwnRounds() {
    // The new round draws a question, so the content database must be migrated first.
    migrate();
    GameState state = GameState.getInstance();
    // Team 2's x2 joker turns its 3 into 3 + 4 = 7, tying team 1 once the round closes.
    Team[] teams = teams(5, 7, 3, 2);
    teams[2].setDoubleJoker(true);
    teams[2].setTurnScore(4);
    state.setRoundCount(5);
    GameUtils.prepareThemeQueue(state.getThemeChosen());
    state.setCurrentRound(3);
    state.setCurrentTeam(3);
    assertEquals("3/5", GameUtils.getRoundText());
    // With four teams, only team 3, the last index, ends a round.
    assertFalse(GameUtils.isLastPlayer(2));
    assertTrue(GameUtils.isLastPlayer(3));
    assertFalse(GameUtils.isLastTurn()); // only the last team of the last round ends it
    state.setCurrentRound(5);
    assertTrue(GameUtils.isLastTurn());

    GameUtils.startNewRound(app, app.getSharedPreferences("PREF_FILE", 0));
    // Closing the last round adds the joker bonus to the score and clears the joker.
    assertEquals(7, teams[2].getScore());
    assertFalse(teams[2].getDoubleJoker());
    assertFalse(teams[0].getInSuddenDeath() || teams[3].getInSuddenDeath());
    assertTrue(teams[1].getInSuddenDeath() && teams[2].getInSuddenDeath());
    assertTrue(state.getSuddenDeath());
    // Sudden death starts with the first tied team and counts as round 6 of 6 after the five
    // played; team 2 plays last.
    assertEquals(1, state.getCurrentTeam());
    assertEquals("6/6", GameUtils.getRoundText());
    assertFalse(GameUtils.isLastPlayer(1));
    assertTrue(GameUtils.isLastPlayer(2));
    // Its question is drawn at once and recorded as used.
    assertNotNull(state.getQuestionText());
    assertTrue(state.getUsedQuestionIds().contains(state.getQuestionId()));
  }

  @Test
  public void theThemeQueueHoldsTheChosenThemesThenStartsOverAndFootballHasOnlyItsTheme() {
    GameState state = GameState.getInstance();
    state.setCurrentTeam(1);
    state.setCurrentRound(4);
    // Preparing the queue also moves play to the first team of round 1.
    GameUtils.prepareThemeQueue(state.getThemeChosen());
    assertEquals(0, state.getCurrentTeam());
    assertEquals(1, state.getCurrentRound());
    List<Integer> first = draw(9);
    List<Integer> sorted = new ArrayList<>(first);
    Collections.sort(sorted);
    // the eight open themes, theme 11 twice
    assertEquals(Arrays.asList(1, 2, 4, 5, 7, 8, 9, 11, 11), sorted);
    // Once its nine themes are drawn, the queue starts over in the same order.
    assertEquals(first, draw(9));

    // football mode keeps only the football theme
    GameUtils.chooseFootballThemeOnly();
    GameUtils.prepareThemeQueue(state.getThemeChosen());
    // chooseFootballThemeOnly leaves theme 12 as the only choice, so every draw returns it.
    assertEquals(Collections.nCopies(3, 12), draw(3));
  }

  @Test
  public void theStoredLanguageWinsOverTheDevicesOne() {
    SharedPreferences prefs = app.getSharedPreferences("PREF_FILE", 0);
    // With no stored language the device locale decides: US English gives code 2, Canadian French
    // code 1.
    assertFalse(GameUtils.hasLanguageSet(prefs));
    assertFalse(GameUtils.isFrench(prefs));
    assertEquals(2, GameUtils.getLanguageCode(prefs));
    Locale.setDefault(Locale.CANADA_FRENCH);
    assertTrue(GameUtils.isFrench(prefs));
    assertEquals(1, GameUtils.getLanguageCode(prefs));

    // A stored language wins over the device's in both directions.
    prefs.edit().putString("APP_LANG_KEY", "en").commit();
    assertTrue(GameUtils.hasLanguageSet(prefs));
    assertFalse(GameUtils.isFrench(prefs));
    Locale.setDefault(Locale.US);
    prefs.edit().putString("APP_LANG_KEY", "fr").commit();
    assertTrue(GameUtils.isFrench(prefs));
  }

  /** A new, unsaved game whose first team has the given score. */
  private void newGame(int score) {
    GameState.reset();
    // Two teams: the first with the given score, the second with 0.
    teams(score, 0);
  }

  private Team[] teams(int... scores) {
    GameState.getInstance().setTeamCount(scores.length);
    GameState.getInstance().createTeams(app, scores.length);
    Team[] teams = GameState.getInstance().getTeams();
    for (int i = 0; i < scores.length; i++) {
      // Each team's color index is its position, so no two teams share one.
      teams[i].setColorIndex(i);
      teams[i].setScore(scores[i]);
    }
    return teams;
  }

  private List<Integer> draw(int count) {
    List<Integer> themes = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      themes.add(GameState.getInstance().themeQueue.next());
    }
    return themes;
  }
}
