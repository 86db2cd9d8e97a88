package d;

import android.content.Intent;

import androidx.activity.g_2;

/**
 * Passes the given intent through unchanged and wraps the returned result code and data.
 */
public final class c_2 extends a_2{
    @Override
    public final Intent a(g_2 context,Object input){
        Intent intent=(Intent)input;
        f7.c_2.g(context,"context");
        f7.c_2.g(intent,"input");
        return intent;
    }

    @Override
    public final Object c(Intent intent,int i){
        return new androidx.activity.result.a_2(intent,i);
    }
}
