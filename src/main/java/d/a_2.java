package d;

import android.content.Intent;

import androidx.activity.g_2;
import androidx.fragment.app.n_2;

/**
 * Builds the intent to launch from an input and turns the returned result into an output.
 */
public abstract class a_2{
    public abstract Intent a(g_2 context, Object input);

    public abstract Object c(Intent intent, int i);

    public n_2 b(g_2 context, Object input) {
        f7.c_2.g(context, "context");
        return null;
    }
}
