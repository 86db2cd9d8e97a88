// The device's media playback, as the host (Robolectric) provides it: Robolectric's media player
// plays nothing until told what a source holds, so every source the app opens is a ten-minute clip.
// A device creates the manifest's content providers at start; Robolectric creates one only when it
// is first used, so the androidx startup provider (which starts the process lifecycle) is used here.
package host;

import android.app.Application;
import org.robolectric.shadows.ShadowMediaPlayer;

public class HostApplication extends Application {
  @Override public void onCreate() {
    super.onCreate();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    getContentResolver().acquireContentProviderClient(getPackageName() + ".androidx-startup").close();
  }
}
