package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes the given intent through unchanged and wraps the returned result code and data.
 */
public final class StartActivityForResult extends ActivityResultContract{
    @Override
    public final Intent createIntent(Context context,Object input){
        Intent intent=(Intent)input;
        Intrinsics.checkNotNullParameter(context,"context");
        Intrinsics.checkNotNullParameter(intent,"input");
        return intent;
    }

    @Override
    public final Object parseResult(Intent intent,int resultCode){
        return new ActivityResult(resultCode,intent);
    }
}
