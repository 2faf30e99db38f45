/*
 * Main screen: after a network check it starts a banner ad and builds three icon tabs backed by a
 * ViewPager. Tabs and pages stay in sync both ways: the page-change listener moves the tab, and
 * the tab listener moves the page. The action-bar menu opens the settings or search screen. The
 * back key goes to CommonFunction.endService instead of the default finish.
 */
package my.good.app.idolexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import lib.ad.AdManager;
import lib.comm.CommonFunction;

public class Act_Main extends AppCompatActivity {

    String TAG = "Act_Main";
    CommonFunction mCF = null;

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    ArrayList<Fragment> fragList;

    Frag_Chart fragChart;
    Frag_MyMusic fragMyMusic;
    Frag_Board fragBoard;

    AdManager admob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        mCF = new CommonFunction(this);
        // Without a network connection this returns before initAd and initView, so the layout
        // shows with no ad, no tabs and no pager adapter.
        if (!mCF.chkNetwork()) return;
        initAd();
        initView();
    }

    void initAd() {
        //ad
        admob = AdManager.getInstance();
        // The ad manager is a shared instance, so it is pointed at this activity before the banner
        // is requested.
        admob.setActivity(this);
        admob.runBannerAd();
    }

    void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        fragChart = new Frag_Chart();
        fragMyMusic = new Frag_MyMusic();
        fragBoard = new Frag_Board();

        // The order of the fragments must match the order of the tabs added below, because a tab's
        // position is used directly as the page index.
        fragList = new ArrayList<>();
        fragList.add(fragChart);
        fragList.add(fragMyMusic);
        fragList.add(fragBoard);

        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_chart));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_music));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_board));

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // TabLayoutOnPageChangeListener selects the tab that matches a swiped page, and the
        // listener below does the reverse when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //	handle back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and handed to endService, so the system's default back
            // handling never runs from this screen.
            mCF.endService();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting: {
                Intent intentSetting = new Intent(this, Act_Setting.class);
                startActivity(intentSetting);
                return true;
            }
            case R.id.menu_search: {
                Intent intentSearch = new Intent(this, Act_Search.class);
                startActivity(intentSearch);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves the same three fragment instances held in fragList; positions run from 0 to 2, since
     * initView adds exactly three fragments.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragList.get(position);
        }

        @Override
        public int getCount() {
            return fragList.size();
        }
    }
}
