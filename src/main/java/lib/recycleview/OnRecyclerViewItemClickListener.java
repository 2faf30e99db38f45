package lib.recycleview;

/**
 * Told the position of a clicked row.
 */
public interface OnRecyclerViewItemClickListener {
	void onItemClick(int pos);
}
