package billing;

import android.content.Intent;

/**
 * A screen that takes the result of a purchase request.
 */
public interface ActivityResultListener
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
