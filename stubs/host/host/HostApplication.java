// The device's media playback, as the host (Robolectric) provides it: Robolectric's media player
// plays nothing until told what a source holds, so every source the app opens is a one-second clip.
package host;

import android.app.Application;
import org.robolectric.shadows.ShadowMediaPlayer;

public class HostApplication extends Application {
  @Override public void onCreate() {
    super.onCreate();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }
}
