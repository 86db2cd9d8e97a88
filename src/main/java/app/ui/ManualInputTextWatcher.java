package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.t11.skyview.view.accessories.AccessoriesManualInputActivity;

/**
 * Watches the accessory code field (mode 1). Once the four digits of a code are typed, the code is
 * returned to the add screen with RESULT_OK.
 */
public final class ManualInputTextWatcher implements TextWatcher {
    public final AccessoriesManualInputActivity activity;
    public final int mode;

    public ManualInputTextWatcher(AccessoriesManualInputActivity aActivity, int aMode) {
        activity = aActivity;
        mode = aMode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mode == 1 && s.length() == 4) {
            Intent response = new Intent();
            response.putExtra("key_manual_input_response_string", s.toString());
            activity.setResult(Activity.RESULT_OK, response);
            activity.onBackPressed();
        }
    }
}
