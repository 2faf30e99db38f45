package lib.view;

/**
 * Told the start and end positions of a drag that ended on a row.
 */
public interface DropListener {
	void onDrop(int from, int to);
}
