package lib.recycleview;

/**
 * Told after a row was swiped away.
 */
public interface OnRecyclerViewItemSwipedListener {
	void onItemSwiped();
}
