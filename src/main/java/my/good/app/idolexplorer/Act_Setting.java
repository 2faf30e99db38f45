/*
 * Shows the settings rows and handles every tap in one onClick switch. The rows cover mailing the
 * developer, opening the profile or join screen, sharing or opening the package URL, and account
 * withdrawal. Whether mCF's user key is 0 decides both where the profile row leads and whether the
 * withdraw row shows. Withdrawal asks for confirmation first. WithdrawTask then calls
 * jsonManager.doWithdraw and clears the local user data in the background, and refreshes the
 * withdraw row on the main thread.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import lib.comm.CommonFunction;
import lib.db.BlockDBHelper;
import lib.utils.FileManager;
import lib.utils.JsonManager;

public class Act_Setting extends AppCompatActivity implements View.OnClickListener{

    JsonManager jsonManager;
    FileManager fileManager;
    BlockDBHelper blockDBHelper;

    private String TAG = "Act_Setting";
    private Activity act = null;
    private CommonFunction mCF = null;

    TextView tvWithDraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        act = this;

        // 네트워크 체크
        mCF = new CommonFunction(act);
        if(!mCF.chkNetwork()){
            // Returning here leaves the helpers and views unset.
            return;
        }

        // 초기화 실행
        jsonManager = new JsonManager(act);
        fileManager = new FileManager(act);
        blockDBHelper = new BlockDBHelper(act);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Setting");

        initView();
    }

    void initView(){

        findViewById(R.id.tv_remove_ads).setOnClickListener(this);
        findViewById(R.id.tv_profile).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_recommend).setOnClickListener(this);
        findViewById(R.id.tv_email).setOnClickListener(this);

        tvWithDraw = (TextView)findViewById(R.id.tv_withdraw);
        tvWithDraw.setOnClickListener(this);
        setWithDrawView();
    }

    /**
     * A user key of 0 hides the withdraw row. INVISIBLE keeps the row's space in the layout,
     * unlike GONE. This is called again after withdrawal, once the key has been reset to 0.
     */
    void setWithDrawView(){
        if(mCF.getUserKey() == 0){
            tvWithDraw.setVisibility(View.INVISIBLE);
        }else{
            tvWithDraw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()){

            case R.id.tv_email:
                // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme, with
                // the recipient and subject already filled in.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:dev@mail.example"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"dev@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "[KPOPMUSIC] Email to Dev");
                startActivity(intent);
                break;

            case R.id.tv_profile:
                // A key of 0 leads to Act_Join, and any other key leads to Act_Profile.
                if(mCF.getUserKey() == 0){
                    intent = new Intent(act, Act_Join.class);
                }else{
                    intent = new Intent(act, Act_Profile.class);
                }
                startActivity(intent);
                break;

            case R.id.tv_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, mCF.getPackageUrl());
                // The chooser lists the matching apps every time instead of using a default
                // sender.
                startActivity(Intent.createChooser(intent, "Choose One"));
                break;

            case R.id.tv_recommend:
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mCF.getPackageUrl()));
                startActivity(intent);
                break;

            case R.id.tv_withdraw:
                dialogWithdraw();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 회원 탈퇴시 다이얼로그창 보여주는 메소드
    void dialogWithdraw(){
        // AlertDialog.Builder 클래스를 이용해서 다이얼로그 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.withdraw);
        // setCancelable(false) means back or an outside tap does not close the dialog; only the
        // two buttons do.
        builder.setMessage(R.string.withdraw_msg)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A new task is created on each confirmation, because an AsyncTask
                                // instance can run only once.
                                new WithdrawTask().execute();
                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 회원 탈퇴 처리를 해주는 AsyncTask
    class WithdrawTask extends AsyncTask<Void, Void, Void> {

        int result;

        @Override
        protected void onPreExecute() {
            mCF.startProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // This runs on the background thread. Setting the key to 0 below is what makes
            // setWithDrawView hide the row afterwards.
            jsonManager.doWithdraw();

            mCF.setUserKey(0);
            mCF.setName(null);
            mCF.setAbout(null);
            blockDBHelper.deleteBlock();
            fileManager.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread, where tvWithDraw may be changed. The key is now 0, so the
            // row hides.
            mCF.stopProgressDialog();
            setWithDrawView();
        }
    }
}
