/*
 * Shows the terms-of-service page in a WebView. When the starting intent sets SHOW_BUTTON to true,
 * it also shows an agree/disagree bar, and a tap on either ends the activity with RESULT_OK or
 * RESULT_CANCELED for the caller. onCreate reads the flag before initView so that the bar's
 * visibility and listeners match it, and initWeb then loads the page.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import lib.comm.Common;

public class Act_ToS extends Activity implements View.OnClickListener {

    String TAG = Act_ToS.class.getSimpleName();
    String TALK_TOS = Common.at("https://tos.example/terms-of-service");
    LinearLayout linearLayout;
    WebView webView;
    boolean showButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tos);

        // A missing extra counts as false, so a plain launch shows the page with no choice to
        // make.
        showButton = getIntent().getBooleanExtra("SHOW_BUTTON", false);

        initView();

        initWeb();
    }

    void initView(){
        webView = (WebView)findViewById(R.id.webview);
        linearLayout = (LinearLayout)findViewById(R.id.ll_sub_menu);

        if(showButton) {
            linearLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_agree).setOnClickListener(this);
            findViewById(R.id.tv_disagree).setOnClickListener(this);
        }else{
            linearLayout.setVisibility(View.GONE);
        }
    }

    void initWeb(){
        // Links open inside this same WebView rather than being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(TALK_TOS);
    }


    @Override
    public void onClick(View v) {
        // Only the two bar views get this listener, and only when showButton is set.
        switch(v.getId()){
            case R.id.tv_agree:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_disagree:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
