package lib.view;

/**
 * Told the position of a row to remove.
 */
public interface RemoveListener {
	void onRemove(int which);
}
