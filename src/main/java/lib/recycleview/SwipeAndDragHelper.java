package lib.recycleview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for My music: an up/down drag moves a row, a sideways swipe removes it.
 * Drags are started from the row's handle by the adapter, so long press does not start one.
 */
public class SwipeAndDragHelper extends ItemTouchHelper.Callback {
	String TAG = "SwipeAndDragHelper";
	ActionCompletionContract contract;

	public interface ActionCompletionContract {
		void onViewMoved(int oldPosition, int newPosition);
		void onViewSwiped(int position);
	}

	public SwipeAndDragHelper(ActionCompletionContract contract) {
		this.contract = contract;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
				ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		contract.onViewMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		contract.onViewSwiped(viewHolder.getAdapterPosition());
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}
}
