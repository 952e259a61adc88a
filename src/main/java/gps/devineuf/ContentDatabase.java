/*
 * Wraps the game's SQLite content database, which the asset helper base class opens from the
 * packaged file named in the constructor. Reads fetch a question's answers in random order, pick a
 * least-played question for a language and theme, and collect the lowest play count per theme.
 * Writes bump a question's play count, run arbitrary SQL, or apply a whole SQL file from assets in
 * one transaction. markPlayed and selectLeastPlayedQuestion work on a database handle the caller
 * opened and leave it open, while the other methods get their own handle from the helper.
 */
package gps.devineuf;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ContentDatabase extends SQLiteAssetHelper {


    public ContentDatabase(Context ctx) {
        // The file name and schema version 3 go to the asset helper, whose SQLiteOpenHelper
        // machinery compares that version with the one stored in an existing database file.
        super(ctx, "game_dynamic_content.db", null, 3);
    }

    public boolean loadAnswers(int question, ArrayList<GameState.Answer> answers) {
        String[] columns = {"id", "question", "type", "answer", "score"};
        SQLiteDatabase readableDatabase = getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("answers");
        // The question id is written into the selection string, and ORDER BY RANDOM() shuffles the
        // rows, so answers can come back in a different order on each call.
        Cursor cursor = queryBuilder.query(readableDatabase, columns, "question = " + question, null, null, null, "RANDOM()");
        // Answers are appended to the caller's list, which is not cleared first; if a row fails,
        // the method returns false and answers added from earlier rows stay in the list.
        while (cursor.moveToNext()) {
            try {
                GameState.Answer answer = new GameState.Answer();
                answer.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                answer.setAnswer(cursor.getString(cursor.getColumnIndexOrThrow("answer")));
                answer.onQuestion(question);
                answer.setScore(cursor.getInt(cursor.getColumnIndexOrThrow("score")));
                answer.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                answers.add(answer);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        cursor.close();
        readableDatabase.close();
        return true;
    }


    // Executes each line of the asset file as one SQL statement inside a single transaction.
    public boolean runSqlFile(Context context, String oldAssetDataFilename) {
        SQLiteDatabase writableDatabase;
        InputStream is;
        InputStreamReader isr;
        BufferedReader buffreader;
        Log.i("[migration_log]", "Running transaction sql file: " + oldAssetDataFilename);

        writableDatabase = getWritableDatabase();
        is = null;
        isr = null;
        buffreader = null;
        try {
            // The transaction begins before the asset is opened. A missing file, an unreadable
            // line or a failing statement therefore lands in the catch without
            // setTransactionSuccessful, and endTransaction in finally rolls back every line
            // already executed.
            writableDatabase.beginTransaction();
            is = context.getResources().getAssets().open(oldAssetDataFilename, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(is);
            buffreader = new BufferedReader(isr);
            while (true) {
                String line = buffreader.readLine();
                if (line == null) {
                    break;
                }
                // Each line must hold one complete statement; a statement spread over several
                // lines is sent as separate fragments, and the first fragment SQLite rejects makes
                // the whole file fail.
                writableDatabase.execSQL(line);
            }
            writableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (buffreader != null) {
                    buffreader.close();
                }
                writableDatabase.endTransaction();
                writableDatabase.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return true;
    }

    public void markPlayed(SQLiteDatabase readableDatabase, int questionId) {
        try {
            // rawQuery only prepares the statement; stepping the cursor with moveToFirst is what
            // runs the UPDATE. An id with no row in questions_numplayed changes nothing, and any
            // error is printed and swallowed.
            Cursor cursor = readableDatabase.rawQuery("UPDATE questions_numplayed set num_played = num_played + 1 where id = " + questionId, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subquery finds the smallest num_played among questions of this language and theme, and
     * the outer query keeps only rows at that minimum and picks one at random. Example: counts 0,
     * 0 and 2 return either question played 0 times. Questions without a questions_numplayed row
     * are dropped by the join. With no match the returned Question keeps id -1 and null text,
     * while a column lookup failure returns null.
     */
    public GameState.Question selectLeastPlayedQuestion(SQLiteDatabase readableDatabase, int questionTheme, int questionLang) {
        GameState.Question question = new GameState.Question();
        String query = "SELECT questions.id, questions.question, questions.theme FROM questions_numplayed, questions WHERE questions.lang = " + questionLang + " AND questions.theme = " + questionTheme + " AND " +
                "questions_numplayed.id = questions.id AND " +
                "questions_numplayed.num_played = (SELECT MIN(questions_numplayed.num_played) FROM questions_numplayed, questions WHERE " +
                "questions_numplayed.id = questions.id AND " +
                "questions.lang = " + questionLang + " AND questions.theme = " + questionTheme + " " +
                ") ORDER BY RANDOM() LIMIT 1";
        Cursor cursor = readableDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("question"));
                int theme = cursor.getInt(cursor.getColumnIndexOrThrow("theme"));
                question.setId(id);
                question.setText(text);
                question.onTheme(theme);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        cursor.close();
        return question;
    }

    public boolean execute(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Any SQL is run through rawQuery and stepped once, so statements without result rows
            // still execute; the database stays open on success and is closed only on failure.
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return false;
        }
    }

    /**
     * Puts one entry per theme id holding the lowest num_played of its questions, overwriting an
     * existing entry for that theme. Example: a theme 4 whose questions were played 3, 1 and 5
     * times stores 4 mapped to 1. With no rows the map is untouched and the result is still true.
     */
    public boolean loadMinPlayedByTheme(HashMap<Integer, Integer> result) {
        String query =
                "SELECT questions.theme AS theme_id, MIN(questions_numplayed.num_played) AS min_played " +
                        "FROM questions, questions_numplayed " +
                        "WHERE questions.id = questions_numplayed.id " +
                        "GROUP BY questions.theme;";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // The count check makes sure moveToFirst lands on a row before the loop reads it, and the
        // loop stops when moveToNext finds no further row.
        if (cursor.getCount() > 0) {
            try {
                cursor.moveToFirst();
                while (true) {
                    int themeId = cursor.getInt(cursor.getColumnIndexOrThrow("theme_id"));
                    int minPlayed = cursor.getInt(cursor.getColumnIndexOrThrow("min_played"));
                    result.put(Integer.valueOf(themeId), Integer.valueOf(minPlayed));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                db.close();
                return false;
            }
        } else {
            cursor.close();
        }
        return true;
    }


    /**
     * Queries the content table through a handle from getReadableDatabase, which this method
     * leaves open.
     */
    public boolean isVersionMissing(int desiredVersion) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] projection = {"version"};

        qb.setTables("content"); // Set the table to query
        Cursor cursor = qb.query(db, projection, "version = " + desiredVersion, null, null, null, null);

        // If the cursor returns 0 rows or more than 1 row, it means the desired version is missing or duplicated.
        boolean mismatch = cursor.getCount() != 1;

        cursor.close();

        return mismatch; // Return true if the version doesn't exist or is duplicated
    }
}
