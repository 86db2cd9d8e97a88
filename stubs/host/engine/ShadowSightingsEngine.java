package engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stands in for SightingsEngine's native refreshSightingsJNI (the engine's pass predictor): the
 * satellite passes stored in the app's SkyView.db, placed on the day of the scene date, that have
 * not ended by the scene date.
 */
@Implements(className = "com.t11.skyview.sightings.SightingsEngine")
public class ShadowSightingsEngine {

    @Implementation
    protected List<Sighting> refreshSightingsJNI() {
        List<Sighting> sightings = new ArrayList<>();
        if (ShadowDBAccess.dataPath == null) {
            return sightings;
        }
        Date now = ShadowSceneViewController.sceneDate();
        long midnight = midnight(now);
        try (SQLiteDatabase db = SkyDatabase.open(ShadowDBAccess.dataPath, false);
             Cursor c = db.rawQuery("SELECT b.Body_ID, b.Category, b.Display_Name, p.Start_Minute, p.Duration_Seconds"
                     + " FROM Satellite_Pass p JOIN Body b ON b.Body_ID = p.Body_ID ORDER BY p.Start_Minute", null)) {
            while (c.moveToNext()) {
                long start = midnight + c.getLong(3) * 60000L;
                long end = start + c.getLong(4) * 1000L;
                if (end > now.getTime()) {
                    sightings.add(new Sighting(new BodyInfo(c.getInt(0), c.getInt(1), c.getString(2)), new Date(start), new Date(end)));
                }
            }
        }
        return sightings;
    }

    /** Local midnight at the start of the given date's day, in milliseconds. */
    static long midnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
