package callbacks;

/**
 * Told when the clear button of a SearchClearableAutoCompleteTextView is pressed.
 */
public interface OnClearListener
{
    void onClear();
}
