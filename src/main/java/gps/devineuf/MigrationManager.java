/*
 * Decides which content database updates listed in an asset manifest are still missing, and
 * applies them. isMigrationNeeded and runMigrations both walk the manifest entries in order and
 * ask ContentDatabase whether each version is missing. runMigrations sends each missing version
 * either to the schema path, which runs one SQL file, or to the content path. The content path
 * checks that all six asset files exist, snapshots per-theme minimum play counts, then runs the
 * SQL files and the metadata diff in a fixed order. Every step reports failure with false, and the
 * first false ends the whole run.
 */
package gps.devineuf;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to run migrations.
 * 1. loads list of version numbers from "assets/migration/required_content.json"
 * 2. for each of them checks if it exists.
 * 2.1 if missing, it runs migration files from "assets/migration/VERSION_NUMBER".
 *     For a "schema" version it runs SQL statements from file "sql_stmts_schema.sql".
 *     Otherwise it runs:
 *          i) SQL statements from file "sql_stmts_new_questions.sql"
 *          ii) SQL statements from file "sql_stmts_modified_questions.sql"
 *          iii) SQL statements from file "sql_stmts_modified_as_new_questions.sql"
 *          iv) SQL statements from file "sql_stmts_unreleased_questions.sql"
 *          v) diff metadata statements as described in "json_metadata_diff_num_played.json"
 *          vi) SQL statements from file "sql_stmts_content_releases.sql"
 */
public class MigrationManager {

    private final Context context;
    /**
     * One database helper is created per manager and shared by every check and step below.
     */
    private final ContentDatabase database;

    public MigrationManager(Context c) {
        context = c;
        database = new ContentDatabase(c);
    }

    /**
     * Opens and immediately closes each file a content version needs, inside the folder for that
     * version (version 7 gives "migration/7/"). The first IOException returns false, so
     * runMigration stops before running any statement if even one of the six files is absent.
     */
    private boolean hasMigrationFiles(int version) {
        Log.i("[migration_log]", "Checking migration files for version: "+version);
        String folderName = "migration/"+ Integer.toString(version)+"/";
        AssetManager am = context.getResources().getAssets();
        String filenameNewQuestions = folderName + "sql_stmts_new_questions.sql";
        String filename0 = folderName + "sql_stmts_unreleased_questions.sql";
        String filename1 = folderName + "sql_stmts_modified_questions.sql";
        String filename2 = folderName + "sql_stmts_modified_as_new_questions.sql";
        String filename3 = folderName + "sql_stmts_content_releases.sql";
        String filename4 = folderName + "json_metadata_diff_num_played.json";
        try {
            am.open(filenameNewQuestions).close();
            am.open(filename0).close();
            am.open(filename1).close();
            am.open(filename2).close();
            am.open(filename3).close();
            am.open(filename4).close();
        }
        catch (IOException e) {
            Log.i("[migration_log]", "Unable to open files " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Same existence check as hasMigrationFiles, but only for the single schema file.
     */
    private boolean hasSchemaFile(int version) {
        Log.i("[migration_log]", "Checking migration schema files for version: "+version);
        String folderName = "migration/"+ Integer.toString(version)+"/";
        AssetManager am = context.getResources().getAssets();
        String filenameSchema = folderName + "sql_stmts_schema.sql";
        try {
            am.open(filenameSchema).close();
        }
        catch (IOException e) {
            Log.i("[migration_log]", "Unable to open files " + e.getMessage());
            return false;
        }
        return true;
    }

    /* Checks if some version migration was run in the past or not.
     * @return true if it needs to run the migration, false otherwise.
     */
    private boolean needsMigration(int version) {
        Log.i("[migration_log]", "Checking if need to run version: "+version);

        if (database.isVersionMissing(version)) {
            Log.i("[migration_log]", "Need to run version: "+version);
            return true;
        }

        Log.i("[migration_log]", "Version "+version+" found. Skipping migration");
        return false;
    }

    private boolean runMigration(int version) {
        Log.i("[migration_log]", "Run version: "+version);
        if (!hasMigrationFiles(version)) {
            Log.i("[migration_log]", "Aborting migration for version: "+version);
            return false;
        }
        // The per-theme minimum num_played is read before any SQL file of this version runs, so it
        // reflects the database as it was beforehand. A failed read is only logged; the run
        // continues with whatever the map holds, and themes absent from it later get -1.
        HashMap<Integer, Integer> hashThemeMap = new HashMap<Integer, Integer>();
        if (database.loadMinPlayedByTheme(hashThemeMap)) {
            for (Map.Entry<Integer, Integer> entry : hashThemeMap.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                Log.i("[migration_log]", "Theme[" + key + "] -> MinPlayed[" + value +"]");
            }
        }
        else {
            Log.i("[migration_log]", "Fetching min numplayed FAILED");
        }

        String folderName = "migration/"+ Integer.toString(version)+"/";
        // The order is fixed: four SQL files through ContentDatabase.runSqlFile, then the metadata
        // diff, then the releases file. Any false returns at once, and the later steps are not
        // run.
        String filename1 = folderName + "sql_stmts_new_questions.sql";
        if (!database.runSqlFile(context, filename1)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filename1);
            return false;
        }
        String filename2 = folderName + "sql_stmts_modified_questions.sql";
        if (!database.runSqlFile(context, filename2)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filename2);
            return false;
        }
        String filename3 = folderName + "sql_stmts_modified_as_new_questions.sql";
        if (!database.runSqlFile(context, filename3)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filename3);
            return false;
        }
        String filename4 = folderName + "sql_stmts_unreleased_questions.sql";
        if (!database.runSqlFile(context, filename4)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filename4);
            return false;
        }
        String filename5 = folderName + "json_metadata_diff_num_played.json";
        if (!runMetadataDiff(filename5, hashThemeMap)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filename5);
            return false;
        }

        String filename6 = folderName + "sql_stmts_content_releases.sql";
        // This call uses this class's own line-by-line runSqlFile, not the ContentDatabase method
        // used for the four files above.
        if (!runSqlFile(filename6)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filename6);
            return false;
        }
        return true;
    }

    /**
     * Gives each listed question a play count one below the minimum captured for its theme. For
     * example, a theme with minimum 6 gives the question num_played 5, and a theme missing from
     * the map gives -1. Rows from "new_questions" are inserted and rows from
     * "modified_as_new_questions" are updated. A missing array, field or non-integer value throws
     * JSONException, which returns false.
     */
    private boolean runMetadataDiff(String filename, HashMap<Integer, Integer> themeMinPlayed) {
        Log.i("[migration_log]", "Running migration metadata diff: " + filename);
        final JSONObject obj = loadJsonAsset(context, filename);
        if (obj == null) {
            Log.i("[migration_log]", "Unable to parse: " + filename);
            return false;
        }

        try {
            // 2 for loops, one for the new questions,
            // and one for the modified as new questions.
            JSONArray m_jArray = obj.getJSONArray("new_questions");
            for (int i=0; i < m_jArray.length(); i++) {
                JSONObject jObj = m_jArray.getJSONObject(i);
                // getInt yields plain integers, so concatenating them into the statements below
                // produces numeric SQL literals.
                Integer questionId = new Integer(jObj.getInt("question_id"));
                Integer themeId = new Integer(jObj.getInt("theme_id"));
                // uses min
                Integer readFromDb = themeMinPlayed.get(themeId);
                // a theme with no captured minimum has not been played yet
                Integer numPlayed = new Integer((readFromDb == null ? 0 : readFromDb.intValue()) - 1);

                String sqlStmt =  "INSERT INTO questions_numplayed (id, num_played) "+
                                  "VALUES (" + questionId + ", " + numPlayed + ");";
                // The loop stops at the first statement that fails. Rows written by earlier
                // iterations are not undone by this method.
                if (!database.execute(sqlStmt)) {
                    Log.i("[migration_log]", "FAILED to execute statement " + sqlStmt);
                    return false;
                }
            }
            m_jArray = obj.getJSONArray("modified_as_new_questions");
            for (int i=0; i < m_jArray.length(); i++) {
                JSONObject jObj = m_jArray.getJSONObject(i);
                Integer questionId = new Integer(jObj.getInt("question_id"));
                Integer themeId = new Integer(jObj.getInt("theme_id"));
                // uses min
                Integer readFromDb = themeMinPlayed.get(themeId);
                // a theme with no captured minimum has not been played yet
                Integer numPlayed = new Integer((readFromDb == null ? 0 : readFromDb.intValue()) - 1);

                String sqlStmt =  "UPDATE questions_numplayed " +
                                  "SET num_played = " + numPlayed + " " +
                                  "WHERE id = " + questionId + ";";
                if (!database.execute(sqlStmt)) {
                    Log.i("[migration_log]", "FAILED to execute statement " + sqlStmt);
                    return false;
                }
            }
        }
        catch (JSONException e) {
            Log.i("[migration_log]", "loadJSONContent JSONException: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Schema path: checks that the single schema file exists, then runs it line by line with
     * runSqlFile.
     */
    private boolean runSchemaMigration(int version) {
        Log.i("[migration_log]", "Run schema version: "+version);
        if (!hasSchemaFile(version)) {
            Log.i("[migration_log]", "Aborting migration schema for version: "+version);
            return false;
        }

        String folderName = "migration/"+ Integer.toString(version)+"/";
        String filenameSchema = folderName + "sql_stmts_schema.sql";
        if (!runSqlFile(filenameSchema)) {
            Log.i("[migration_log]", "Unable to run migration file: " + filenameSchema);
            return false;
        }
        return true;
    }

    /**
     * Runs an asset as SQL, treating each line (without its terminator) as one statement passed to
     * database.execute. The first false returns false and leaves the remaining lines unrun. Any
     * exception while opening or reading also returns false, and an empty file returns true.
     */
    private boolean runSqlFile(String filename) {
        Log.i("[migration_log]", "Running migration file: " + filename);
        InputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try
        {
            bufferedInputStream = context.getResources().getAssets().open(filename, AssetManager.ACCESS_RANDOM);
            inputStreamReader = new InputStreamReader(bufferedInputStream);
            reader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is executed as one SQL statement.
                if (!database.execute(line))  {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            e.getMessage();
            return false;
        }
        finally
        {
            // Exceptions while closing are swallowed, so they cannot change the value already
            // decided by the try block.
            try
            {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }

            }
            catch (Exception e)
            {
                e.getMessage();
            }
        }
        return true;
    }

    public void deleteContentDatabase() {
        Log.i("[migration_log]", "delete_database_from_docs");
        // Context.deleteDatabase removes the app-private database of this name together with its
        // companion files. Its boolean result is ignored here.
        context.deleteDatabase("game_dynamic_content.db");
    }


    /**
     * Gets the contents of a JSON file into a JSONObject.
     *
     * @param context Android context to access file.
     * @param filename Path to file.
     * @return JSONObject instance with file contents.
     * null on error.
     */
    public JSONObject loadJsonAsset(Context context, String filename) {
        // Reads the asset in one read into a buffer sized by available(), then decodes it as
        // UTF-8. An I/O or parse error is logged and returns null, which every caller in this
        // class treats as failure.
        String json;

        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException e) {
            Log.i("[migration_log]", "loadJSONContent IOException: " + e.getMessage());
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);
            return obj;
        }
        catch (JSONException e) {
            Log.i("[migration_log]", "loadJSONContent JSONException: " + e.getMessage());
            return null;
        }
    }

    /**
     * Loads required version from hardcoded assets/migration/required_content.json
     * Then for all versions checks if they were run in the past, stored in
     * ContentDatabase in the device's internal storage.
     *
     * @return true if it needs migration, false otherwise.
     */
    public boolean isMigrationNeeded() {
        Log.i("[migration_log]", "migration_needed");

        // The files directory path is only logged and is not used otherwise.
        String dirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        Log.i("[migration_log]", "cwd: " + dirPath);
        JSONObject obj = loadJsonAsset(context, "migration/required_content.json");
        if (obj != null) {
            try {
                JSONArray m_jArray = obj.getJSONArray("required_content");
                // Returns true at the first missing version, and later entries are not checked. An
                // unreadable manifest or a JSON error returns the same false as a fully present
                // database.
                for (int i=0; i < m_jArray.length(); i++) {
                    JSONObject jObj = m_jArray.getJSONObject(i);
                    int version = jObj.getInt("version");
                    if (needsMigration(version)) {
                        return true;
                    }
                }
            }
            catch (JSONException e) {
                Log.i("[migration_log]", "loadJSONContent JSONException: " + e.getMessage());
                return false;
            }
        }
        else {
            Log.i("[migration_log]", "Unable to parse required_content.json");
            return false;
        }

        return false;
    }

    /**
     * Loads required version from hardcoded assets/migration/required_content.json
     * Then for all versions checks if they were run in the past, stored in
     * ContentDatabase in the device's internal storage.
     * If they were not run, it loads them from the content stored in the
     * assets folder.
     */
    public boolean runMigrations() {
        Log.i("[migration_log]", "run");

        String dirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        Log.i("[migration_log]", "cwd: " + dirPath);
        JSONObject obj = loadJsonAsset(context, "migration/required_content.json");
        // Both values are overwritten for each entry before use. type is read with getString, so
        // an entry without "type" throws and ends the run with false.
        int version = -1;
        String type = "content";
        if (obj != null) {
            try {
                JSONArray m_jArray = obj.getJSONArray("required_content");
                for (int i = 0; i < m_jArray.length(); i++) {
                    JSONObject jObj = m_jArray.getJSONObject(i);
                    version = jObj.getInt("version");
                    type = jObj.getString("type");
                    // Versions already present are skipped, and any type other than exactly
                    // "schema" takes the content path. Example: entries version 1 "schema" and
                    // version 2 "content", with only 1 present, run only runMigration(2).
                    if (needsMigration(version)) {
                        if (type.equals("schema")) {
                            if (!runSchemaMigration(version)) {
                                Log.i("[migration_log]", "Migration schema for version " + version + " FAILED");
                                // The migration failed. Stop the app here and don't start it.
                                return false;
                            }
                        }
                        else {
                            if (!runMigration(version)) {
                                Log.i("[migration_log]", "Migration for version " + version + " FAILED");
                                // The migration failed. Stop the app here and don't start it.
                                return false;
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {
                Log.i("[migration_log]", "loadJSONContent JSONException: " + e.getMessage());
                return false;
            }
        }
        else {
            Log.i("[migration_log]", "Unable to parse required_content.json");
            return false;
        }

        return true;
    }
}
