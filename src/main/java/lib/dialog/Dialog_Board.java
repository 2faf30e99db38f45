/*
 * Shows a dialog where the user types a message and posts it to the board in the background.
 * onCreate inflates the layout, builds CommonFunction and JsonManager from the hosting activity,
 * and wires the OK and cancel labels. OK trims the text into strMessage and, if anything remains,
 * runs doWriteBoardTask. That task shows a progress dialog, hands the message to
 * jsonManager.doWriteBoard off the main thread, then hides the progress and closes this dialog.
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

public class Dialog_Board extends Dialog {

	/*--------------------------------------------------
	 * Initialized
	--------------------------------------------------*/
	String TAG = "Dialog_Board";
	
	Activity act;
	CommonFunction mCF;
	JsonManager jsonManager;
	EditText etMessage;
	String strMessage;
	
	/*--------------------------------------------------
	 * Constuctor
	--------------------------------------------------*/
	public Dialog_Board(Context context) {
	    super(context);
	    // The context must be an Activity; any other Context makes this cast throw
	    // ClassCastException.
	    act = (Activity)context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.dialog_board);
	      
	      mCF = new CommonFunction(act);
	      
	      etMessage = (EditText) findViewById(R.id.et_msg);
	      jsonManager = new JsonManager(act);
	      /*--------------------------------------------------
	       * Listener
	       --------------------------------------------------*/
	      findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Trimming means whitespace-only input counts as empty, so "   " gives length
					// 0 and only the toast is shown.
					strMessage = etMessage.getText().toString().trim();
					if(strMessage.length()>=1)
					{
						// strMessage is set just above because doInBackground reads it; each click
						// builds a new task since an AsyncTask instance can execute only once.
						new doWriteBoardTask().execute();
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
	
	class doWriteBoardTask extends AsyncTask<Void,String,Void>
	{
		int result;
		BoardData comment;
		
		@Override
		protected void onPreExecute() {
			mCF.startProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			jsonManager.doWriteBoard(0, strMessage);
			return null;
		}
	
		@Override
		protected void onPostExecute(Void results) {
			mCF.stopProgressDialog();
			// Runs on the main thread once the background write has returned, so the dialog closes
			// only after the call finishes.
			dismiss();
		}		
	}
}
