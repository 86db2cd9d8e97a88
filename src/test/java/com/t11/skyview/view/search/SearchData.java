/*
 * Test support shared by the search tests. install copies the bundled SkyView.db from the assets
 * into files/dataFiles, initialises the database access singleton from it and clears any scene
 * selection. open builds activities through Robolectric and records their controllers, and
 * closeAll later pauses, stops and destroys every one of them. A test calls install first, then
 * open as often as it needs, and closeAll in its teardown.
 */
package com.t11.skyview.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.t11.skyview.MainActivity;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the app's SkyView.db where the install step puts it and opens it, as the start does; opens
 * screens and closes them again after each test, so no page stays registered with the engine.
 */
public final class SearchData {
    /**
     * Static, so it outlives each test instance. closeAll must empty it, or the next test would
     * try to destroy controllers again.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    private SearchData() {
    }

    public static Context install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both static context fields are set, since app code may read either one.
        MainActivity.appContext = context;
        MainActivity.APPLICATION_CONTEXT = context;
        File dir = new File(context.getFilesDir(), "dataFiles");
        // mkdirs returns false when the directory already exists, which is why its result is
        // ignored.
        dir.mkdirs();
        try (InputStream in = context.getAssets().open("dataFiles/SkyView.db")) {
            // REPLACE_EXISTING lets install run before every test without failing on the copy left
            // by the last one.
            Files.copy(in, new File(dir, "SkyView.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DBAccess.getInstance().init(context);
        // Clearing the selection makes each test start with no selected body. Tests check for null
        // and for the body a tap selected.
        SceneViewController.getInstance().clearSelection();
        return context;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible. Passing a null intent gives
        // the activity a default launch intent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    public static void closeAll() {
        for (ActivityController<?> controller : open) {
            // Takes each activity down in lifecycle order, so pause and destroy hooks such as
            // engine unregistering actually run.
            controller.pause().stop().destroy();
        }
        open.clear();
    }
}
