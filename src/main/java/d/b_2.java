package d;

import android.content.Intent;

import androidx.activity.g_2;
import androidx.fragment.app.n_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import k7.d_2;

import z.f_2;

/**
 * Requests several runtime permissions and maps each permission to whether it was granted.
 */
public final class b_2 extends a_2{
    @Override
    public final Intent a(g_2 context, Object input){
        String[]permissions=(String[])input;
        f7.c_2.g(context,"context");
        f7.c_2.g(permissions,"input");
        Intent intent=new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS",permissions);
        f7.c_2.f(intent,"Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
        return intent;
    }

    @Override
    public final Object c(Intent intent,int i){
        Map result;
        int index=0;
        Map emptyMap=d_2.i;
        if(i!=-1||intent==null) {
            result = emptyMap;
        }else{
            String[] permissions=intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int [] grantResults=intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if(grantResults==null||permissions==null){
                result=emptyMap;
            }else{
                List granted=new ArrayList(grantResults.length);
                while(true){
                    boolean isGranted=true;
                    if(index>=grantResults.length){
                        break;
                    }
                    int grantResult=grantResults[index];
                    if(grantResult!=0){
                        isGranted=false;
                    }
                    granted.add(isGranted);

                    index=index+1;
                }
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
                ArrayList pairs=new ArrayList(Math.min(nonNullPermissions.size(),granted.size()));
                while(permissionIterator.hasNext() && grantedIterator.hasNext()){
                    Object permission=permissionIterator.next();
                    Object grantedValue=grantedIterator.next();
                    pairs.add(new j7.b_2(permission, grantedValue));
                }
                result=k7.f_2.x(pairs);

            }
        }
        return result;
    }

    @Override
    public final n_2 b(g_2 context,Object input){
        String[] permissions=(String[])input;
        f7.c_2.g(context,"context");
        f7.c_2.g(permissions,"input");
        if(permissions.length==0){
            return new n_2(d_2.i);
        }
        int i=0;
        int permissionCount=permissions.length;
        while(i<permissionCount){
            String s=permissions[i];
            if(f_2.a(context,s)!=0){
                return null;
            }
            i=i+1;
        }

        // All permissions are already granted, so the result is known without launching.
        int initialCapacity=e6.g_2.i(permissions.length);
        int capacity = initialCapacity < 16? 16:initialCapacity;
        Map grants=new LinkedHashMap(capacity);
        int index=0;
        int count=permissions.length;
        while(index<count) {
            String s=permissions[index];
            grants.put(s,true);
            index=index+1;
        }
        return new n_2(grants);
    }
}
