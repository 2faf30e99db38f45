/*
 * Edits an existing profile: the current photo loads from the profile URL, and the name and about
 * text are prefilled from CommonFunction. Tapping the photo opens it full size in Act_Photo, and
 * the edit icon starts the image picker. OK validates both fields, stores them, then runs
 * updateProfile in the background. updateProfile saves profileBitmap to the file under key 10 and
 * passes that key to updateProfileFile; its result is not used, and the screen stays open
 * afterwards.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import lib.comm.CommonFunction;
import lib.utils.FileManager;
import lib.utils.ImagePicker;
import lib.utils.JsonManager;

public class Act_Profile extends Activity implements View.OnClickListener {
	String		TAG			= "Act_Profile";
	Activity	act;
	CommonFunction				mCF;
	FileManager					fileManager;

	BitmapDrawable				defaultBitmap;
	/**
	 * Set only by onActivityResult, so until a photo is picked it stays null while the image view
	 * shows the photo Picasso loaded.
	 */
	Bitmap						profileBitmap;
	ImageView					ivPhoto, ivProfile;
	EditText					etName, etAboutMe;

	static final int	ACT_RESULT_PROFILE_IMAGE	= 100;

    JsonManager jsonManager;

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_profile);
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

		// Loading with the application context ties the request to the app rather than to this
		// activity; both caches are bypassed, so a photo that was just updated is fetched again.
		Picasso.with(act.getApplicationContext())
				.load( mCF.getProfileUrl() )
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.into(ivProfile);

        etName = (EditText) findViewById(R.id.et_name);
        etName.setText( mCF.getName() );

        etAboutMe = (EditText) findViewById(R.id.et_about);
        etAboutMe.setText( mCF.getAbout() );

		ivPhoto = (ImageView) findViewById(R.id.iv_edit);
		ivPhoto.setOnClickListener(this);

		findViewById(R.id.tv_ok).setOnClickListener(this);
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
			// The viewer gets the stored profile URL, not the bitmap, so a newly picked photo that
			// has not yet been uploaded is not what it shows.
			case R.id.iv_profile: {
				Intent intent = new Intent(act, Act_Photo.class);
				intent.putExtra("url" , mCF.getProfileUrl() );
				act.startActivity(intent);
				break;
			}
		}
	}
	
	void onClickBtnJoin() {

		String newName = etName.getText().toString().trim();
		String newAbout = etAboutMe.getText().toString().trim();
		if (newName.length() < 1) {
			Toast.makeText(act, R.string.profile_name_short, Toast.LENGTH_SHORT).show();
			return;
		}
		// Both fields are checked before either is stored, so a rejected edit changes neither
		// value.
		if (newAbout.length() < 1) {
			Toast.makeText(act, R.string.profile_about_short, Toast.LENGTH_SHORT).show();
			return;
		}
		mCF.setUserName(newName);
		mCF.setAbout(newAbout);

		goJoin();
	}

	void goJoin() {
		new updateProfile().execute();
	}

	public void onPickImage() {
		startActivityForResult(ImagePicker.getPickImageIntent(this), ACT_RESULT_PROFILE_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		switch (requestCode) {
			case ACT_RESULT_PROFILE_IMAGE:
				profileBitmap = ImagePicker.getImageFromResult(this, resultCode, imageReturnedIntent);
				// If the picker yields no bitmap, the default image is shown, and that is the
				// image later saved and uploaded.
				if (profileBitmap == null) profileBitmap = defaultBitmap.getBitmap();
				ivProfile.setImageBitmap(profileBitmap);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}
	}

	class updateProfile extends AsyncTask<Void, Void, Integer> {
		
		int result;

		@Override
		protected void onPreExecute() {
			mCF.startProgressDialog();
		}

		@Override
		protected Integer doInBackground(Void... params) {
            fileManager.saveBitmaptoFile(10, profileBitmap);
            return jsonManager.updateProfileFile(10);
		}

		@Override
		protected void onPostExecute(Integer nResult) {
			// Only the progress dialog is closed here; the code returned from the update is
			// ignored.
			mCF.stopProgressDialog();
		}
	}
	
}
