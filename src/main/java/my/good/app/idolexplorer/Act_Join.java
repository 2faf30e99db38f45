/*
 * Collects a new user's name, about text and photo, requires agreement to the terms, then
 * registers the user on a background thread. initView prefills the fields from CommonFunction and
 * loads the photo from the file stored under key 10. onClick sends taps to image picking, to the
 * terms screen or to onClickBtnJoin. onClickBtnJoin validates the fields, then either starts
 * doJoinFileTask or opens Act_ToS, whose result in onActivityResult sets isAgreeTos and calls
 * onClickBtnJoin again. doJoinFileTask writes profileBitmap back to key 10 before the join
 * request, then opens Act_Main or shows the review dialog, depending on the returned code.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import lib.comm.CommonFunction;
import lib.utils.FileManager;
import lib.utils.ImagePicker;
import lib.utils.JsonManager;

public class Act_Join extends Activity implements View.OnClickListener {
	String		TAG			= "Act_Join";
	Activity	act;
	CommonFunction			mCF;
	FileManager				fileManager;

	BitmapDrawable			defaultBitmap;
	Bitmap					profileBitmap;
	ImageView				ivPhoto, ivProfile;
	EditText				etName, etAboutMe;
	
	/**
	 * Stays false until Act_ToS returns RESULT_OK, and any other result resets it, so the next OK
	 * tap opens the terms screen again.
	 */
	boolean					isAgreeTos	= false;
	static final int	ACT_RESULT_PROFILE_IMAGE	= 100;
	static final int	ACT_RESULT_TOS_AGREE	= 200;

    JsonManager jsonManager;

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_join);
		act = this;
		mCF = new CommonFunction(act);
		jsonManager = new JsonManager(act);
		fileManager = new FileManager(act);
		
		defaultBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.default_profile);
		initView();
	}

	public void initView() {
		ivProfile = (ImageView) findViewById(R.id.iv_profile);
		ivProfile.setOnClickListener(this);

		// Key 10 is the same slot doJoinFileTask saves to, so a photo saved earlier reappears
		// here; if nothing loads, the bundled default image is used.
		profileBitmap = fileManager.loadFiletoBitmap(10);
		if (profileBitmap == null) profileBitmap = defaultBitmap.getBitmap();
		ivProfile.setImageBitmap(profileBitmap);

		etName = (EditText) findViewById(R.id.et_name);
		// With no stored name, a suggestion is built from the ad id's text before the first
		// hyphen, e.g. "ab12-cd34" gives "Userab12"; if the id has no hyphen, the field stays
		// empty.
		if (mCF.getUserName().equals("")) {
			String name = mCF.getAdId();
			String[] splitName = name.split("-");
			if (splitName.length > 1) {
				etName.setText("User" + splitName[0]);
			}
		} else {
			etName.setText(mCF.getUserName());
		}
		
		etAboutMe = (EditText) findViewById(R.id.et_about);
		if (!mCF.getAbout().equals(""))
		etAboutMe.setText(mCF.getAbout());
		
		ivPhoto = (ImageView) findViewById(R.id.iv_edit);
		ivPhoto.setOnClickListener(this);

		findViewById(R.id.tv_tos).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);

	}
	
	public void handleLoginFail() {
		int nStatus = mCF.getStatus();
		// Only status 4 gets a dialog, and any other status leaves the screen as it is with no
		// message. The dialog cannot be cancelled by the back key, and both of its buttons close
		// the activity.
		if (nStatus == 4) {	//profile review status
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(R.string.login_fail);
			builder.setMessage(R.string.status_profile_review)
					.setCancelable(false)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
			alert.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok: {
			onClickBtnJoin();
			break;
		}
		case R.id.iv_edit: {
			onPickImage();
			break;
		}

		case R.id.tv_tos: {
			Intent intent = new Intent(act, Act_ToS.class);
			intent.putExtra("SHOW_BUTTON", true);
			startActivityForResult(intent, ACT_RESULT_TOS_AGREE );
			break;
		}
		}
	}

	public void onPickImage() {
		startActivityForResult(ImagePicker.getPickImageIntent(this), ACT_RESULT_PROFILE_IMAGE);
	}

	void onClickBtnJoin() {

		String newName = etName.getText().toString().trim();
		String newAbout = etAboutMe.getText().toString().trim();
		if (newName.length() < 1) {
			Toast.makeText(act, R.string.profile_name_short, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is stored before the about text is checked, so a new name is saved even when an
		// empty about text stops the join.
		mCF.setUserName(newName);
		
		if (newAbout.length() < 1) {
			Toast.makeText(act, R.string.profile_about_short, Toast.LENGTH_SHORT).show();
			return;
		}
		mCF.setAbout(newAbout);
		
		// Without agreement the terms screen opens instead, and its RESULT_OK brings control back
		// here through onActivityResult.
		if (isAgreeTos) {
			goJoin();
		} else {
			Intent intent = new Intent(act, Act_ToS.class);
			intent.putExtra("SHOW_BUTTON", true);
			startActivityForResult(intent, ACT_RESULT_TOS_AGREE );
		}
		
	}

	void goJoin() {
		new doJoinFileTask().execute();
	}
	
	class doJoinFileTask extends AsyncTask<Void, Void, Integer> {

		int result;

		@Override
		protected void onPreExecute() {
			mCF.startProgressDialog();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// The picked or default bitmap is written to key 10 before doJoinFile is called.
			fileManager.saveBitmaptoFile(10, profileBitmap);
			return jsonManager.doJoinFile();
		}

		@Override
		protected void onPostExecute(Integer nResult) {
			mCF.stopProgressDialog();
			// Only 210 and 310 are acted on; any other code just closes the progress dialog and
			// leaves the form open for another try.
			switch(nResult) {
			case 210: {
				Intent intent = new Intent(act, Act_Main.class);
				startActivity(intent);
				finish();
				break;
			}
			case 310:
				handleLoginFail();
				break;
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		switch (requestCode) {
		case ACT_RESULT_PROFILE_IMAGE:
			// When the picker yields no bitmap, the photo falls back to the default image and
			// replaces any earlier choice.
			profileBitmap = ImagePicker.getImageFromResult(this, resultCode, imageReturnedIntent);
			if (profileBitmap == null) profileBitmap = defaultBitmap.getBitmap();
			ivProfile.setImageBitmap(profileBitmap);
			break;
		case ACT_RESULT_TOS_AGREE: {
			if (resultCode == Activity.RESULT_OK) {
				isAgreeTos = true;
				// Running the click handler again repeats the validation and, with the flag now
				// set, starts the join task.
				onClickBtnJoin();
			} else {
				isAgreeTos = false;
				Toast.makeText(this, R.string.tos_agree, Toast.LENGTH_SHORT).show();
			}
			break;
		}
			default:
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}
	}
	
}
