// The start of the app on this machine: Robolectric is the host that runs it. Starts
// MainActivity as the launcher would, lets the start chain finish, prints the fragments shown
// and the texts on screen, and writes the screen to screen.png.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.view.whatsnew.WhatsNewFragment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test public void run() throws Exception {
    String base = ContentServer.start();
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("update_server_base_url", base).commit();
    System.out.println("content server: " + base);
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    // A device's AsyncTask runs its background work on a worker thread, while with Robolectric's
    // executor swapped for Runnable::run that work runs inline on the calling thread.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Under Robolectric's paused looper, posted main-thread messages run only when the test idles
    // the looper, unlike a device's looper, which runs them by itself; several rounds also run
    // messages that earlier ones post.
    for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
    System.out.println("start chain completed: " + a.completedInit);
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      System.out.println("fragment shown: " + f.getClass().getName() + " tag=" + f.getTag());
    }
    View root = a.getWindow().getDecorView();
    printTexts(root);
    if (a.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG) != null) {
      write(root, "whatsnew.png");
      for (int i = 0; i < 5 && a.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG) != null; i++) {
        a.findViewById(R.id.whatsNewNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
      }
      System.out.println("what's new read to its end");
    }
    write(root, "screen.png");
  }

  private static void write(View root, String name) throws Exception {
    Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bm));
    try (FileOutputStream out = new FileOutputStream(name)) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
    System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " written to " + name);
  }

  private static void printTexts(View v) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println("text: " + ((TextView) v).getText());
    } else if (v.getContentDescription() != null) {
      System.out.println("button: " + v.getContentDescription());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
  }

  public static void main(String[] args) { System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1); }
}
