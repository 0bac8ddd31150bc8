/*
 * Lets the user pick the active gun from preferences.availableSnipers. SniperListAdapter draws
 * each Sniper with its name, its icon and a selection mark shown only on the row whose position
 * matches the stored selected index. The click listener set in onResume saves a newly clicked
 * position, hides the mark on every visible row, shows it on the clicked row and leaves the
 * screen. The camera screen reads the stored selection again in its onResume.
 */
package com.torvato.ghostcamera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvato.ghostcamera.model.Sniper;
import com.torvato.ghostcamera.util.AdmobProvider;
import com.torvato.ghostcamera.util.DebugLogger;
import com.torvato.ghostcamera.util.SoundEffect;
import com.torvato.ghostcamera.util.Statistics;

public class GunsActivity extends Activity {

    private ListView listView;
    private ImageButton backButton;
    protected Context			context;
    protected SettingsPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guns);
        context = getApplicationContext();
        preferences = SettingsPreferences.getInstance(context);
        listView = (ListView) findViewById(R.id.sniper_list);

        // The array is passed straight to the adapter, so a list position equals the index into
        // availableSnipers, which is what setSelectedSniper stores.
        SniperListAdapter sniperListAdapter = new SniperListAdapter(this, R.layout.gun, preferences.availableSnipers);
        listView.setAdapter(sniperListAdapter);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setSoundEffectsEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                playBackSound();
                onBackPressed();
            }
        });
        installAdmob();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.setSoundEffectsEnabled(false);
        // Set in onResume, so the listener is replaced on every resume.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DebugLogger.log("click position " + position);
                // Clicking the row that is already selected does nothing: no sound, no tracking,
                // and the screen stays open.
                if (preferences.getSelectedSniper() != position) {
                    playButtonSound();
                    Statistics.trackEvent(context, "select gun");
                    int prevSelectedSniper = preferences.getSelectedSniper();
                    preferences.setSelectedSniper(position);
                    try {
                        DebugLogger.log("childes " + listView.getChildCount());
                        // Only the visible rows exist as child views, so only they are cleared
                        // here; rows drawn later get the right mark from getView, which reads the
                        // stored index.
                        for (int idx=0; idx<listView.getChildCount(); idx++) {
                            View v = listView.getChildAt(idx);
                            v.findViewById(R.id.sniper_selected).setVisibility(View.GONE);
                        }
                    } catch (Throwable t) {
                        DebugLogger.log("click unselect problem");
                        t.printStackTrace();
                    }
                    // Set after the loop so the clicked row ends up as the only visible row with
                    // the mark.
                    view.findViewById(R.id.sniper_selected).setVisibility(View.VISIBLE);
                    // The screen closes right after a new gun is chosen.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        Statistics.trackActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Statistics.trackActivityStop(this);
    }

    public void playButtonSound() {
        // Selecting a gun plays its own sound, while the back button plays the shared button
        // sound.
        SoundEffect soundEffect = new SoundEffect(preferences.getContext(), R.raw.sound_select_gun);
        soundEffect.playSound();
    }

    public void playBackSound() {
        SoundEffect soundEffect = new SoundEffect(preferences.getContext(), R.raw.sound_buttons);
        soundEffect.playSound();
    }


    public void installAdmob() {
        AdmobProvider.loadAdTo(R.id.admob_container, this);
        AdmobProvider.loadPopup(this);
    }

    /**
     * Binds Sniper items to rows inflated from R.layout.gun.
     */
    private class SniperListAdapter extends ArrayAdapter<Sniper> {

        public SniperListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }
        public SniperListAdapter(Context context, int textViewResourceId, Sniper[] items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is updated in place, and a new row is inflated with no parent only
            // when none is offered.
            if (v == null) {
                DebugLogger.log("inflate view");
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.gun, null);
            } else {
                DebugLogger.log("update view");
            }
            Sniper sniper = getItem(position);
            // A null item leaves the recycled row's old contents as they were.
            if (sniper != null) {
                TextView title = (TextView) v.findViewById(R.id.title);
                if (title != null) {
                    title.setText(sniper.name);
                }
                ImageView sniperHand = (ImageView) v.findViewById(R.id.sniper_hand);
                if(sniperHand != null) {
                    DebugLogger.log("add resource " + position);
                    sniperHand.setBackgroundResource(sniper.iconResource);
                }
                ImageView sniperSelected = (ImageView) v.findViewById(R.id.sniper_selected);
                if (sniperSelected != null) {
                    DebugLogger.log("pos" + position + " selected " + preferences.getSelectedSniper());
                    // The mark is shown only when the position matches the stored index; with
                    // index 2 stored, only the third row shows it.
                    if (preferences.getSelectedSniper() == position) {
                        sniperSelected.setVisibility(View.VISIBLE);
                    } else {
                        DebugLogger.log("to gone " + position);
                        sniperSelected.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }

    }
}
