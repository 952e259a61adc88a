package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JokersTest extends AppTestCase {

  @Test
  public void x2PlusTwoAndChangeQuestionEachTakeALifeAndApply() throws Exception {
    migrate();
    // the jokers pack, bought on the game settings screen with the test's own purchase
    BillingClient.givePurchase("jokers_0", "jokers-token");
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    GameSettingsP2Activity settings = start(proceed(teams));
    View buy = settings.findViewById(R.id.button_img_joker);
    buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(app.getSharedPreferences("devineuf_custom_prefs", 0).getBoolean("app_jokers_v2_purchased", false));
    // jokers on, five rounds: the first game's slides end on the jokers screen
    settings.findViewById(R.id.jokers_on_off_switch).performClick();
    settings.findViewById(R.id.nb_rounds_btn1).performClick();
    FirstScreenActivity slides = start(proceed(settings));
    ((ViewPager) slides.findViewById(R.id.pager)).setCurrentItem(2, false);

    // team 1 takes x2 and finds the top answer: once the scores have shown it, it counts twice
    Intent handOver = joker(next(slides), R.id.joker_1_layout);
    assertEquals(2, team(0).getJokersLeft());
    int top = topAnswer();
    ScoresActivity scores = scores(play(handOver, 1));
    assertEquals(top, team(0).getScore());
    scores.onWindowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(2 * top, team(0).getScore());

    // team 2 takes +2: every answer is worth two more points
    handOver = joker(proceed(scores), R.id.joker_2_layout);
    assertEquals(2, team(1).getJokersLeft());
    top = topAnswer();
    scores = scores(play(handOver, 1));
    assertEquals(top + 2, team(1).getScore());

    // team 1 again: x2 is spent; the change of question draws another one for the hand-over
    PlayerAnsweringQuestionActivity jokers = start(proceed(scores));
    assertFalse(jokers.findViewById(R.id.joker_1_layout).isEnabled());
    int asked = GameState.getInstance().getQuestionId();
    jokers.findViewById(R.id.joker_3_layout).performClick();
    GoActivity go = start(proceed(jokers));
    assertEquals(1, team(0).getJokersLeft());
    assertNotEquals(asked, GameState.getInstance().getQuestionId());
    assertEquals(GameState.getInstance().getQuestionText(), ((TextView) go.findViewById(R.id.question)).getText().toString());
  }

  @Test
  public void changeQuestionAsksOneAgainOnceTheThemeHasNoOtherLeft() throws Exception {
    migrate();
    // the teams as the team settings set them up, with the jokers pack
    start(new Intent(app, GameSettingsP1Activity.class));
    GameState state = GameState.getInstance();
    state.setJokersPurchased(true);
    // the next theme is theme 2, and this game has asked all its English questions
    state.themeQueue.allocate(1);
    state.themeQueue.add(2);
    Cursor asked = new ContentDatabase(app).getReadableDatabase().rawQuery(
        "SELECT id FROM questions WHERE theme = ? AND lang = ?", new String[] {"2", "2"});
    while (asked.moveToNext()) {
      state.getUsedQuestionIds().add(asked.getInt(0));
    }
    asked.close();
    PlayerAnsweringQuestionActivity jokers = start(new Intent(app, PlayerAnsweringQuestionActivity.class));
    jokers.findViewById(R.id.joker_3_layout).performClick();
    start(proceed(jokers));
    assertEquals(16, GameState.getInstance().getUsedQuestionIds().size());
    assertTrue(GameState.getInstance().getUsedQuestionIds().contains(GameState.getInstance().getQuestionId()));
  }

  private Team team(int index) {
    return GameState.getInstance().getTeams()[index];
  }

  /** Points of the best answer of the question in play, read from the content database. */
  private int topAnswer() {
    ArrayList<GameState.Answer> answers = new ArrayList<>();
    new ContentDatabase(app).loadAnswers(GameState.getInstance().getQuestionId(), answers);
    int top = 0;
    for (GameState.Answer answer : answers) {
      top = Math.max(top, answer.getScore());
    }
    return top;
  }

  /** Chooses a joker on the jokers screen; returns the hand-over that follows. */
  private Intent joker(Intent intent, int joker) throws Exception {
    PlayerAnsweringQuestionActivity jokers = start(intent);
    jokers.findViewById(joker).performClick();
    return proceed(jokers);
  }
}
