package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gps.devineuf.game.GameUtils;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ContentTest extends AppTestCase {

  @Test
  public void migrationsRecordEachVersionAndSkipItOnTheNextRun() {
    MigrationManager migrations = new MigrationManager(app);
    assertTrue(migrations.isMigrationNeeded());
    migrate();
    ContentDatabase db = new ContentDatabase(app);
    for (int version = 1; version <= 3; version++) {
      assertFalse(db.isVersionMissing(version));
    }
    assertFalse(migrations.isMigrationNeeded());
    // running version 3 again would fail on the play counts that it inserts
    assertTrue(new MigrationManager(app).runMigrations());
  }

  @Test
  public void aVersionThatFailsIsNotRecordedAndAFreshDatabaseMigratesAgain() {
    migrate();
    // the app stopped after version 3's play counts, before the version was recorded
    new ContentDatabase(app).getWritableDatabase()
        .delete("content", "version = ?", new String[] {"3"});
    MigrationManager migrations = new MigrationManager(app);
    assertTrue(migrations.isMigrationNeeded());
    assertFalse(migrations.runMigrations());
    assertTrue(new ContentDatabase(app).isVersionMissing(3));
    // a file whose statement fails is rolled back and reported
    assertFalse(new ContentDatabase(app).runSqlFile(app, "migration/3/sql_stmts_new_questions.sql"));

    // the main menu's maintenance then deletes the database; the next start migrates a new copy
    migrations.deleteContentDatabase();
    assertTrue(new MigrationManager(app).isMigrationNeeded());
    migrate();
    assertFalse(new ContentDatabase(app).isVersionMissing(3));
  }

  @Test
  public void anUnreadableVersionListRunsNoMigration() {
    Context noList = new ContextWrapper(app) {
      @Override
      public AssetManager getAssets() {
        return Resources.getSystem().getAssets();
      }
    };
    MigrationManager migrations = new MigrationManager(noList);
    assertFalse(migrations.isMigrationNeeded());
    assertFalse(migrations.runMigrations());
    assertTrue(new ContentDatabase(app).isVersionMissing(1));
  }

  @Test
  public void aVersionWhoseFilesAreMissingIsNotRunNorRecorded() {
    // the version list is there, the versions' files are not
    Resources noFiles = new Resources(Resources.getSystem().getAssets(),
        app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
    Context context = new ContextWrapper(app) {
      @Override
      public Resources getResources() {
        return noFiles;
      }
    };
    assertFalse(new MigrationManager(context).runMigrations());
    assertTrue(new ContentDatabase(app).isVersionMissing(1));
  }

  @Test
  public void aVersionThatBringsANewThemeMakesItsQuestionsDrawable() {
    migrate();
    // as if version 3 had not run yet and brought theme 1, the first of that theme
    SQLiteDatabase db = new ContentDatabase(app).getWritableDatabase();
    String[] gone = {"1", "103", "120"};
    String ids = "SELECT id FROM questions WHERE theme = ? OR id BETWEEN ? AND ?";
    db.delete("answers", "question IN (" + ids + ")", gone);
    db.delete("questions_numplayed", "id IN (" + ids + ")", gone);
    db.delete("questions", "theme = ? OR id BETWEEN ? AND ?", gone);
    db.delete("content", "version = ?", new String[] {"3"});
    db.close();
    migrate();
    // theme 1's one English question now
    assertEquals(104, GameUtils.nextQuestion(1, 2, new ContentDatabase(app)).getId());
  }

  @Test
  public void aDrawnQuestionIsNotDrawnAgainAndThePlayedOnesComeLast() {
    migrate();
    ContentDatabase db = new ContentDatabase(app);
    SharedPreferences prefs = app.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
    int english = GameUtils.getLanguageCode(prefs);
    // version 3's new question of a theme comes before the older ones
    assertEquals(106, GameUtils.nextQuestion(2, english, db).getId());
    int played = GameUtils.nextQuestion(2, english, db).getId();
    assertNotEquals(106, played);

    // the next game draws the other 15 of the theme's 16 questions before the one played once more
    GameState.reset();
    Set<Integer> drawn = new HashSet<>();
    for (int i = 0; i < 15; i++) {
      GameState.Question question = GameUtils.nextQuestion(2, english, db);
      assertTrue(question.getText().startsWith("Name"));
      drawn.add(question.getId());
    }
    assertEquals(15, drawn.size());
    assertFalse(drawn.contains(played));
    assertEquals(played, GameUtils.nextQuestion(2, english, db).getId());
    // all 16 asked: the next draw asks one of them again
    drawn.add(played);
    assertTrue(drawn.contains(GameUtils.nextQuestion(2, english, db).getId()));

    prefs.edit().putString("APP_LANG_KEY", "fr").commit();
    GameState.Question question = GameUtils.nextQuestion(2, GameUtils.getLanguageCode(prefs), db);
    assertTrue(question.getText().startsWith("Citez"));
  }

  @Test
  public void everyThemeHoldsEnoughQuestionsForTheLongestGame() {
    migrate();
    // 20 rounds of four teams, four change-question jokers and a sudden death draw 94 questions:
    // 16 from each of six themes, 28 from theme 11 (queued twice), all 94 in football mode
    int[] least = {16, 16, 16, 16, 16, 16, 16, 28, 94};
    SQLiteDatabase db = new ContentDatabase(app).getReadableDatabase();
    for (String lang : new String[] {"1", "2"}) {
      for (int i = 0; i < least.length; i++) {
        String theme = String.valueOf(GameState.themeIds[i]);
        Cursor c = db.rawQuery("SELECT COUNT(*), MIN((SELECT COUNT(*) FROM answers"
            + " WHERE answers.question = questions.id AND type = 1)) FROM questions, questions_numplayed"
            + " WHERE questions.id = questions_numplayed.id AND theme = ? AND lang = ?",
            new String[] {theme, lang});
        c.moveToFirst();
        assertTrue("theme " + theme + ", lang " + lang, c.getInt(0) >= least[i]);
        assertTrue("theme " + theme + ", lang " + lang, c.getInt(1) >= 9);
        c.close();
      }
    }
    db.close();
  }

  @Test
  public void maintenanceIsDueOnAFreshInstallThenAWeekAfterTheLast() {
    SharedPreferences prefs = app.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
    assertTrue(GameUtils.isMaintenanceDue(prefs));
    GameUtils.saveLastMaintainTime(prefs);
    assertFalse(GameUtils.isMaintenanceDue(prefs));
    // the app's clock is the machine's: the last maintenance a minute short of a week ago, then a
    // minute over
    long week = Duration.ofDays(7).toMillis();
    long minute = Duration.ofMinutes(1).toMillis();
    prefs.edit().putLong("APP_LAST_MAINTAIN", System.currentTimeMillis() - week + minute).commit();
    assertFalse(GameUtils.isMaintenanceDue(prefs));
    prefs.edit().putLong("APP_LAST_MAINTAIN", System.currentTimeMillis() - week - minute).commit();
    assertTrue(GameUtils.isMaintenanceDue(prefs));
  }
}
