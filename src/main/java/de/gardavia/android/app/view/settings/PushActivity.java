/*
 * Lets the user switch three push notification flags stored on the server: a master switch and two
 * sub-switches that are enabled only while the master box is checked. onResume fetches the user's
 * flags; each checkbox click sends either a set request with one or more flags or a delete request
 * for one flag, and all boxes stay unclickable while a request runs. Successful get and set
 * callbacks redraw the boxes from the user model; a successful delete instead chains a fresh get
 * and redraws only when that returns. The error and no-network callbacks hide the progress, unlock
 * the boxes and show a dialog.
 */
package de.gardavia.android.app.view.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.PreferencesBodyMass;
import de.gardavia.android.app.model.User;
import de.gardavia.android.app.model.UserFlags;
import de.gardavia.android.app.service.IUserFlagDeleteCallback;
import de.gardavia.android.app.service.IUserFlagsGetCallback;
import de.gardavia.android.app.service.IUserFlagsSetCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.ProgressActivity;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.util.ArrayList;

/**
 * Edits the push notification flags on the server: 60 enables push at all, 61 and 62 stand for
 * the checked diary and weight boxes.
 */
public class PushActivity extends ProgressActivity implements IUserFlagsGetCallback, IUserFlagsSetCallback, IUserFlagDeleteCallback {

    private CheckBox mCbAll;
    private CheckBox mCbDiary;
    private CheckBox mCbWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push);
        mBodymassLoading = findViewById(R.id.push_bodymass_loading);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            ImageView homeAction = (ImageView) findViewById(android.R.id.home);
            homeAction.setPadding(10, 0, 20, 0);
        }

        // check boxes (user flags: 60 = push all, 61 = diary, 62 = weight)
        mCbAll = (CheckBox) findViewById(R.id.push_cb_all);
        mCbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-boxes follow the master box at once, before the server answers.
                mCbDiary.setEnabled(mCbAll.isChecked());
                mCbWeight.setEnabled(mCbAll.isChecked());

                // update the entry in servermodel
                if (mCbAll.isChecked()) {
                    ArrayList<Integer> flags = new ArrayList<>();
                    flags.add(PreferencesBodyMass.FLAG_PUSH_ENABLED);
                    // Turning "all" on sends 61 and 62 for checked sub-boxes, as their own
                    // handlers do.
                    if (mCbDiary.isChecked()) {
                        flags.add(PreferencesBodyMass.FLAG_PUSH_DIARY_ENABLED);
                    }
                    if (mCbWeight.isChecked()) {
                        flags.add(PreferencesBodyMass.FLAG_PUSH_WEIGHT_ENABLED);
                    }
                    setFlags(flags);
                } else {
                    // Unchecking the master deletes only the master flag; the diary and weight
                    // flags stay on the server, so after the reload their boxes keep their checked
                    // state but are disabled.
                    deleteFlag(PreferencesBodyMass.FLAG_PUSH_ENABLED);
                }
                // Locks all three boxes until a callback calls setCbsClickable(true), so further
                // clicks start no request while this one runs.
                setCbsClickable(false);
            }
        });
        mCbDiary = (CheckBox) findViewById(R.id.push_cb_diary);
        mCbDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update the entry in servermodel
                if (mCbDiary.isChecked()) {
                    ArrayList<Integer> flags = new ArrayList<>();
                    flags.add(PreferencesBodyMass.FLAG_PUSH_DIARY_ENABLED);
                    setFlags(flags);
                } else {
                    deleteFlag(PreferencesBodyMass.FLAG_PUSH_DIARY_ENABLED);
                }
                setCbsClickable(false);
            }
        });
        mCbWeight = (CheckBox) findViewById(R.id.push_cb_weight);
        mCbWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update the entry in servermodel
                if (mCbWeight.isChecked()) {
                    ArrayList<Integer> flags = new ArrayList<>();
                    flags.add(PreferencesBodyMass.FLAG_PUSH_WEIGHT_ENABLED);
                    setFlags(flags);
                } else {
                    deleteFlag(PreferencesBodyMass.FLAG_PUSH_WEIGHT_ENABLED);
                }
                setCbsClickable(false);
            }
        });
    }

    /**
     * Uses setClickable rather than setEnabled, so locking leaves the enabled or disabled look of
     * the sub-boxes unchanged.
     */
    private void setCbsClickable(boolean val) {
        mCbAll.setClickable(val);
        mCbDiary.setClickable(val);
        mCbWeight.setClickable(val);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // get the global updated data from server
        showProgress(true);
        // Every resume reloads the flags; the boxes stay locked until callbackUserFlagsGetSuccess
        // or an error callback unlocks them.
        setCbsClickable(false);
        // The numeric user id is sent as a decimal string, as in every request of this class.
        ServiceManager.getInstance(this).getUserFlags(this, Long.toString(BodymassModel.getInstance(this).getUser().id), this);
    }


    // rebuild the gui elements, update property values and handlers
    private void updateFlagsFromModel() {
        User user = BodymassModel.getInstance(this).getUser();
        UserFlags flags = user.getUserFlags();
        // Starts from no flags, so a flag that is gone on the server clears its box.
        mCbAll.setChecked(false);
        mCbDiary.setChecked(false);
        // Sub-boxes start disabled; only the master flag enables them in the loop below.
        mCbDiary.setEnabled(false);
        mCbWeight.setChecked(false);
        mCbWeight.setEnabled(false);
        // The order of the flags does not matter, because the master case only enables and the sub
        // cases only check; for example flags [62, 60] check the weight and master boxes, enable
        // both sub-boxes and leave diary unchecked. Values matching no case change nothing.
        for (int idx = 0; idx < flags.flags.length; idx++ ) {
            switch (flags.flags[idx]) {
                case PreferencesBodyMass.FLAG_PUSH_ENABLED:
                    mCbAll.setEnabled(true);
                    mCbAll.setChecked(true);
                    mCbDiary.setEnabled(true);
                    mCbWeight.setEnabled(true);
                    break;
                case PreferencesBodyMass.FLAG_PUSH_DIARY_ENABLED:
                    mCbDiary.setChecked(true);
                    break;
                case PreferencesBodyMass.FLAG_PUSH_WEIGHT_ENABLED:
                    mCbWeight.setChecked(true);
                    break;
            }
        }
    }


    private void setFlags(ArrayList<Integer> flags) {
        // The progress is hidden by callbackUserFlagsSetSuccess, callbackUserFlagsSetError or
        // callbackNoNetwork.
        showProgress(true);
        ServiceManager.getInstance(this).setUserFlags(this, Long.toString(BodymassModel.getInstance(this).getUser().id), flags, this);
    }


    private void deleteFlag(int flag) {
        // The progress stays visible through the get that callbackUserFlagDeleteSuccess chains,
        // and is hidden only when that get ends.
        showProgress(true);
        ServiceManager.getInstance(this).deleteUserFlag(this, Long.toString(BodymassModel.getInstance(this).getUser().id), flag, this);
    }


    @Override
    public void callbackUserFlagsGetSuccess() {
        hideProgress(true);
        // Redraws before unlocking, so the boxes show the server state before they accept clicks
        // again.
        updateFlagsFromModel();
        setCbsClickable(true);
    }


    @Override
    public void callbackUserFlagsGetError(String message, boolean exception) {
        hideProgress(true);
        // Unlocks without calling updateFlagsFromModel, so the boxes keep the state the click left
        // them in.
        setCbsClickable(true);
        DialogHelper.showInfo(this, DialogHelper.buildError(this, message));
    }


    @Override
    public void callbackUserFlagsSetSuccess() {
        hideProgress(true);
        updateFlagsFromModel();
        setCbsClickable(true);
    }


    @Override
    public void callbackUserFlagsSetError(String message, boolean exception) {
        hideProgress(true);
        setCbsClickable(true);
        DialogHelper.showInfo(this, DialogHelper.buildError(this, message));
    }


    // here we have to chain the get operation to have data consistency
    @Override
    public void callbackUserFlagDeleteSuccess() {
        // Progress and lock from the delete stay in place; the get callbacks release them.
        ServiceManager.getInstance(this).getUserFlags(this, Long.toString(BodymassModel.getInstance(this).getUser().id), this);
    }

    @Override
    public void callbackUserFlagDeleteError(String errorMessage, boolean exception) {
        hideProgress(true);
        setCbsClickable(true);
        DialogHelper.showInfo(this, DialogHelper.buildError(this, errorMessage));
    }


    @Override
    public void callbackNoNetwork() {
        hideProgress(true);
        setCbsClickable(true);
        // Shared by the get, set and delete requests, so it ends whichever one was running.
        DialogHelper.showInfo(this, getString(R.string.error_general_network));
    }
}
