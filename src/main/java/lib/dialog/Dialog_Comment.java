/*
 * Shows a dialog where the user types a comment on the board entry whose key was given to the
 * constructor, then posts it in the background. OK trims the text and, if it is non-empty, runs
 * doWriteCommentTask. That task shows a progress dialog, builds a BoardData from the board key,
 * the current user's key and name from CommonFunction, and the message, and passes it to
 * jsonManager.doWriteComment. Its Integer result reaches onPostExecute, which only hides the
 * progress and closes the dialog.
 */
package lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import lib.comm.CommonFunction;
import lib.data.BoardData;
import lib.utils.JsonManager;

import my.good.app.idolexplorer.R;

public class Dialog_Comment extends Dialog {

	/*--------------------------------------------------
	 * Initialized
	--------------------------------------------------*/
	String TAG = "Dialog_Board";
	
	Activity act;
	CommonFunction mCF;
	JsonManager jsonManager;
	EditText etMessage;
	String strMessage;
	/**
	 * Board entry the comment is attached to; copied into the BoardData sent by the task.
	 */
	int boardKey = 0;
	
	/*--------------------------------------------------
	 * Constuctor
	--------------------------------------------------*/
	public Dialog_Comment(int boardKey, Context context) {
	    super(context);
	    this.boardKey = boardKey;
	    // The context must be an Activity, or this cast throws ClassCastException.
	    act = (Activity)context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.dialog_comment);
	      
	      mCF = new CommonFunction(act);
	      
	      etMessage = (EditText) findViewById(R.id.et_msg);
	      jsonManager = new JsonManager(act);
	      /*--------------------------------------------------
	       * Listener
	       --------------------------------------------------*/
	      findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Whitespace-only input trims to length 0 and is refused with a toast.
					strMessage = etMessage.getText().toString().trim();
					if(strMessage.length()>=1)
					{
						new doWriteCommentTask().execute();
					}else{
						Toast.makeText(act , "Message is too short", Toast.LENGTH_SHORT).show();
					}	
				}
			});
	      findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
	} 
	
	class doWriteCommentTask extends AsyncTask<Void,Void,Integer>
	{
		int result;
		BoardData comment;
		
		@Override
		protected void onPreExecute() {
			mCF.startProgressDialog();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Built on the background thread from strMessage as captured at the click, plus the
			// user key and name read from mCF at this moment.
			comment = new BoardData();
			comment.setBoardKey(boardKey);
			comment.setUserKey(mCF.getUserKey());
			comment.setName(mCF.getUserName());
			comment.setMsgBody(strMessage);
			// The returned Integer goes to onPostExecute, which does not inspect it.
			return jsonManager.doWriteComment(comment);
		}
	
		@Override
		protected void onPostExecute(Integer results) {
			mCF.stopProgressDialog();
			dismiss();
		}		
	}
}
