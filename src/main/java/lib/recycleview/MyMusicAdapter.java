/*
 * Binds a list of VideoData to RecyclerView rows showing a thumbnail, a title and a name, and
 * keeps VideoDBHelper storage in step when rows are dragged or swiped. Picasso loads each
 * thumbnail. Pressing a row's reorder handle starts a drag through the ItemTouchHelper given to
 * setTouchHelper. The SwipeAndDragHelper contract then calls onViewMoved or onViewSwiped. A move
 * rewrites the whole stored list in its new order, while a swipe deletes one video by id and
 * notifies the swipe listener. setTouchHelper must be called before any handle is pressed, and the
 * swipe listener must be set before any swipe.
 */
package lib.recycleview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import lib.comm.CommonFunction;
import lib.data.VideoData;
import lib.db.VideoDBHelper;

import my.good.app.idolexplorer.R;

public class MyMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements SwipeAndDragHelper.ActionCompletionContract{

	/*--------------------------------------------------
	 * Initialize
	 --------------------------------------------------*/
	String TAG = "MyMusicAdapter";
	private Activity act;
	LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, so moves and swipes below also change the caller's
	 * list.
	 */
	ArrayList<VideoData> videoList;
	CommonFunction mCF;
	ItemTouchHelper touchHelper;
	VideoDBHelper videoDBHelper;
	
	OnRecyclerViewItemClickListener		onRecyclerViewItemClickListener;
	OnRecyclerViewItemSwipedListener	onRecyclerViewItemSwipedListener;	
	
	/*--------------------------------------------------
	 * Constructor
	 --------------------------------------------------*/
	public MyMusicAdapter(Activity a, ArrayList<VideoData> list)
	{
		this.act	  = a;
		this.videoList= list;
		mCF = new CommonFunction(a);
		videoDBHelper = new VideoDBHelper(a);
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row view to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mymusic,parent,false);
		return new MyMusicViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		RequestCreator creator = Picasso.with(act.getApplicationContext())
				.load(videoList.get(position).getImgUrl());
		
		((MyMusicViewHolder)holder).title.setText(videoList.get(position).getTitle());
		((MyMusicViewHolder)holder).name.setText(videoList.get(position).getName());
		// Picasso loads the image asynchronously and puts it into the thumbnail view when ready.
		creator.into(((MyMusicViewHolder)holder).ivThumnail);
		
		((MyMusicViewHolder)holder).ivReorder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag starts only on the first finger-down. Returning false leaves the event
				// free for other handlers.
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					// touchHelper is null until setTouchHelper is called, and pressing the handle
					// before then throws NullPointerException.
					touchHelper.startDrag(holder);
				}
				return false;
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list is shown as zero rows rather than failing.
		return videoList==null ? 0 : videoList.size();
	}

	public class MyMusicViewHolder extends RecyclerView.ViewHolder{
		ImageView ivThumnail,ivReorder;
		TextView title,name;
		RelativeLayout listItemMyMusic;
		public MyMusicViewHolder(View itemView) {
			super(itemView);
			ivThumnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			name = (TextView) itemView.findViewById(R.id.tv_name);		
			ivReorder = (ImageView) itemView.findViewById(R.id.iv_reorder);
			
			listItemMyMusic = (RelativeLayout) itemView.findViewById(R.id.list_item_mymusic);
			listItemMyMusic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onRecyclerViewItemClickListener != null)
					{
						// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout
						// is changing, and it is passed on unchanged.
						onRecyclerViewItemClickListener.onItemClick(getAdapterPosition());
					}
				}
			});
		}
	}
	
	@Override
	public void onViewMoved(int oldPosition, int newPosition) {
		// Example: [A,B,C] moved 0→2 removes A to give [B,C], then inserts a copy of A at 2 to
		// give [B,C,A].
		VideoData target= videoList.get(oldPosition);
		VideoData video = new VideoData(target);
		videoList.remove(oldPosition);
		videoList.add(newPosition, video);
		// Clears all stored videos and reinserts the whole list so the stored order matches the
		// list. This runs on every move step during a drag.
		videoDBHelper.delVideo();
		videoDBHelper.insertVideo(videoList);
		notifyItemMoved(oldPosition,newPosition);
	}

	@Override
	public void onViewSwiped(int position) {
		// The id is read from the list before the item is removed, since after removal this
		// position refers to another video or is out of range.
		videoDBHelper.delVideo(videoList.get(position).getVideoId());
		videoList.remove(position);
		// Throws NullPointerException if no swipe listener was set. The listener runs before the
		// removal is announced to RecyclerView.
		onRecyclerViewItemSwipedListener.onItemSwiped();
		notifyItemRemoved(position);
	}

	public void setTouchHelper(ItemTouchHelper touchHelper){
		this.touchHelper = touchHelper;
	}
	
	public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener mListener)
	{
		this.onRecyclerViewItemClickListener = mListener;
	}
	
	public void setOnRecyclerViewItemSwipedListener(OnRecyclerViewItemSwipedListener mListener)
	{
		this.onRecyclerViewItemSwipedListener = mListener;
	}
}
