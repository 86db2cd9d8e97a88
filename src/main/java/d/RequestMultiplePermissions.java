/*
 * Turns an array of permission names into a request intent and reads the system's reply back as a
 * map from each permission name to a Boolean grant. createIntent puts the array under the
 * PERMISSIONS extra of the REQUEST_PERMISSIONS action. parseResult reads that extra and the
 * PERMISSION_GRANT_RESULTS extra back and pairs them by position. getSynchronousResult runs before
 * any launch: it answers at once when nothing needs asking and returns null when the request must
 * be shown.
 */
package d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Requests several runtime permissions and maps each permission to whether it was granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract{
    @Override
    public final Intent createIntent(Context context, Object input){
        // The input must be a String array; any other type fails this cast with a
        // ClassCastException before the null checks run.
        String[]permissions=(String[])input;
        Intrinsics.checkNotNullParameter(context,"context");
        Intrinsics.checkNotNullParameter(permissions,"input");
        Intent intent=new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS",permissions);
        Intrinsics.checkNotNullExpressionValue(intent,"Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
        return intent;
    }

    @Override
    public final Object parseResult(Intent intent,int resultCode){
        Map result;
        int index=0;
        Map emptyMap=MapsKt.emptyMap();
        // A cancelled request, meaning any code other than RESULT_OK, or a missing intent yields
        // an empty map rather than null.
        if(resultCode!=Activity.RESULT_OK||intent==null) {
            result = emptyMap;
        }else{
            String[] permissions=intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int [] grantResults=intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if(grantResults==null||permissions==null){
                result=emptyMap;
            }else{
                // Each grant code becomes true only when it equals PERMISSION_GRANTED, so codes
                // [0, -1] give the list [true, false].
                List granted=new ArrayList(grantResults.length);
                while(true){
                    boolean isGranted=true;
                    if(index>=grantResults.length){
                        break;
                    }
                    int grantResult=grantResults[index];
                    if(grantResult!=PackageManager.PERMISSION_GRANTED){
                        isGranted=false;
                    }
                    granted.add(isGranted);

                    index=index+1;
                }
                // Null names are dropped here, so the pairing below runs over the non-null names
                // in their order.
                List nonNullPermissions=new ArrayList();
                index=0;
                int permissionCount=permissions.length;
                while(index<permissionCount){
                    String s=permissions[index];
                    if(s!=null){
                        nonNullPermissions.add(s);
                    }
                    index=index+1;
                }
                // Pairs each permission with its grant state, up to the shorter of both lists.
                Iterator permissionIterator=nonNullPermissions.iterator();
                Iterator grantedIterator=granted.iterator();
                // With names [CAMERA, LOCATION] and grants [true, false] the pairs are CAMERA→true
                // and LOCATION→false; surplus entries in the longer list are left out.
                ArrayList pairs=new ArrayList(Math.min(nonNullPermissions.size(),granted.size()));
                while(permissionIterator.hasNext() && grantedIterator.hasNext()){
                    Object permission=permissionIterator.next();
                    Object grantedValue=grantedIterator.next();
                    pairs.add(new Pair(permission, grantedValue));
                }
                // Kotlin's toMap keeps the last value when a name repeats.
                result=MapsKt.toMap(pairs);

            }
        }
        return result;
    }

    @Override
    public final SynchronousResult getSynchronousResult(Context context,Object input){
        String[] permissions=(String[])input;
        Intrinsics.checkNotNullParameter(context,"context");
        Intrinsics.checkNotNullParameter(permissions,"input");
        // An empty request has nothing to ask, so it completes at once with an empty map.
        if(permissions.length==0){
            return new SynchronousResult(MapsKt.emptyMap());
        }
        int i=0;
        int permissionCount=permissions.length;
        while(i<permissionCount){
            String s=permissions[i];
            // The first permission not yet held returns null, which tells the caller to launch the
            // request intent instead.
            if(ContextCompat.checkSelfPermission(context,s)!=PackageManager.PERMISSION_GRANTED){
                return null;
            }
            i=i+1;
        }

        // All permissions are already granted, so the result is known without launching.
        int initialCapacity=MapsKt.mapCapacity(permissions.length);
        // The map's capacity is never below 16.
        int capacity = initialCapacity < 16? 16:initialCapacity;
        Map grants=new LinkedHashMap(capacity);
        int index=0;
        int count=permissions.length;
        while(index<count) {
            String s=permissions[index];
            grants.put(s,true);
            index=index+1;
        }
        return new SynchronousResult(grants);
    }
}
