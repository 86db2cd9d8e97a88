package engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.scene.BodyInfo;

import java.util.ArrayList;

/**
 * Stands in for the native sky engine's database layer: the engine stand-in's shadows read the
 * app's own files/dataFiles/SkyView.db (copied from assets by the install step) through this.
 */
final class SkyDatabase {
    /** The base body select: what every body list starts from. */
    static final String BODY_SELECT = "SELECT Body_ID, Category, Display_Name FROM Body";

    private SkyDatabase() {
    }

    static SQLiteDatabase open(String dataPath, boolean writable) {
        return SQLiteDatabase.openDatabase(dataPath + "/SkyView.db", null,
                writable ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY);
    }

    /** Runs a query whose columns start with Body_ID, Category, Display_Name. */
    static ArrayList<BodyInfo> bodies(String dataPath, String sql, String... args) {
        ArrayList<BodyInfo> bodies = new ArrayList<>();
        try (SQLiteDatabase db = open(dataPath, false); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                bodies.add(new BodyInfo(c.getInt(0), c.getInt(1), c.getString(2)));
            }
        }
        return bodies;
    }

    /** The first column of the first row, or null. */
    static String text(String dataPath, String sql, String... args) {
        try (SQLiteDatabase db = open(dataPath, false); Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A double-quoted SQL identifier (table names cannot be bound as parameters). */
    static String identifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
