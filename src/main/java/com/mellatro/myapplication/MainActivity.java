/*
 * Builds the main screen. It stores the now-playing title and artist views in public static
 * fields, adds one action-bar tab per entry of TABS, and on each selection asks PagerAdapter to
 * put that tab's page into the container. The Songs tab is selected during creation, and after
 * that any "error" extra is shown. onResume copies the current song's name and artist from Tab1
 * into the bar, so coming back from another screen shows what is playing.
 */
package com.mellatro.myapplication;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the tabs of PagerAdapter one at a time in one container, above a now-playing bar that
 * opens CurrentSong. A crash report handed over in the "error" extra is shown in a dialog.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so code outside this class can reach them; each onCreate points them at the newest
     * screen's views.
     */
    public static TextView txtcurrentsong, txtcurrentartist;
    public static boolean wasinheadphne = false;
    private static final String[] TABS = {"Albums", "Songs", "Artists", "Playlists", "Favourites", "Genres"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtcurrentsong = (TextView) findViewById(R.id.txtcurrentsong);
        txtcurrentartist = (TextView) findViewById(R.id.txtcurrentalbum);
        findViewById(R.id.nowplaying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CurrentSong.class));
            }
        });

        // The page count comes from TABS.length, so tab x shows page x of PagerAdapter and both
        // must keep the same order.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), TABS.length);
        ActionBar.TabListener listener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Only selection changes the container; the unselected and reselected callbacks
                // below do nothing.
                adapter.instantiateItem(R.id.container, tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };
        ActionBar actionBar = getActionBar();
        // Tabs need NAVIGATION_MODE_TABS set before they are added.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int x = 0; x < adapter.getCount(); x++) {
            actionBar.addTab(actionBar.newTab().setText(TABS[x]).setTabListener(listener));
        }
        // The Songs tab loads the library and restores the saved player state, so the app opens
        // on it.
        actionBar.setSelectedNavigationItem(1);

        // A normal launch carries no such extra, so no dialog opens; the crash report intent sets
        // it.
        String error = getIntent().getStringExtra("error");
        if (error != null) {
            new AlertDialog.Builder(this).setTitle("Error report").setMessage(error)
                    .setPositiveButton("OK", null).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fields can be null before any song is loaded, and TextView shows null as empty
        // text.
        txtcurrentsong.setText(Tab1.strcurrenname);
        txtcurrentartist.setText(Tab1.strcurrentartist);
    }
}
