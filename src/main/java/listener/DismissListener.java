package listener;

/**
 * Told when the translate dialog closes.
 */
public interface DismissListener {
    void onDismissed(String result);
}
