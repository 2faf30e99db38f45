/*
 * Shows a profile dialog. onCreate inflates the layout, logs its creation, builds CommonFunction
 * from the hosting activity and looks up the profile ImageView. Nothing is loaded into that view
 * within this class, and toKey is never assigned here.
 */
package lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import lib.comm.CommonFunction;

import my.good.app.idolexplorer.R;

public class Dialog_Profile extends Dialog {

	/*--------------------------------------------------
	 * Initialized
	--------------------------------------------------*/
	String TAG = "Dialog_Profile";
	
	Activity act;
	CommonFunction mCF;

	int toKey;
	
	ImageView profile;
	
	/*--------------------------------------------------
	 * Constuctor
	--------------------------------------------------*/
	public Dialog_Profile(Context context) {
	    super(context);
	    // The context must be an Activity, or this cast throws ClassCastException.
	    act = (Activity)context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.dialog_profile);
	     
	      Log.e(TAG,"create");
	      mCF = new CommonFunction(act);

	      profile = (ImageView) findViewById(R.id.iv_profile);
	}
}
