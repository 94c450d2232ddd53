package listener;

/**
 * Handed to each MeaningView by DictionaryPresenter.
 */
public interface SaveWordListener {
}
