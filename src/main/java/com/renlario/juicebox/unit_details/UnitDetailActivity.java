/*
 * Hosts the detail screen of one charger: it creates or restores UnitDetailFragment, wires its
 * side menu through DaggerUnitDetailComponent, and sets up Zendesk with the user's identity. The
 * box id comes from the "box.id" intent extra and is recorded as the selected box while the
 * activity is open. It is cleared when leaving for the unit list or when finishing. Touches, back
 * presses and activity results are routed to the fragment and its side menu, and pause and resume
 * refresh its pages.
 */
package com.renlario.juicebox.unit_details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.core.app.NavUtils;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.StartActivity;
import com.renlario.juicebox.UnitListActivity;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.RegistrationForm;
import com.renlario.juicebox.feedback.UserPrefs;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.juicebox.util.ZendeskHelper;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.json.JSONObject;

public class UnitDetailActivity extends BaseActivity implements UnitDetailFragment.Callbacks {
    private UnitDetailFragment boxFragment;
    private String boxId;
    /**
     * Current-user device of the box, or null when the lookup failed; it decides the side menu's
     * item array.
     */
    private Device box;

    private void initZendesk() {
        ZendeskHelper.getInstance().initZendesk(getString(R.string.com_zendesk_sdk_url_enel));
        updateZendeskIdentity();
    }

    private void updateZendeskIdentity() {
        AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
        String userName = UserPrefs.getUserName();
        String email = UserPrefs.getEmail();

        // With no stored email, the identity is made anonymous and user info is fetched from the
        // charger. On success the info is saved and, if it holds an email, this method runs again with it. Execution
        // still falls through, so the builder's identity replaces the anonymous one right away.
        if (email==null){
            Charger device = JuiceBoxApp.getInstance().getBoxStore().getBoxById(boxId);
            ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());

            if (device != null) {
                JuiceBoxApp.getInstance().getBoxStore().getBoxById(boxId).getRegistrationForm(new TaskResult.ResultCallback<JSONObject>() {
                    @Override
                    public void onComplete(TaskResult<JSONObject> result) {
                        // Runs later; any exception from reading or saving the form resets the
                        // identity to anonymous.
                        try {
                            UserPrefs.saveUserInfo(new RegistrationForm(result.getValue()));
                            // The recursive call sees the saved email, so it skips this fetch
                            // branch and sets a named identity.
                            if (UserPrefs.getEmail() != null) updateZendeskIdentity();
                        } catch (Exception e) {
                            ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
                        }
                    }
                });
            }
        }

        // Empty name or email values are left out of the identity, just like nulls.
        if (userName != null && !userName.isEmpty()) {
            builder.withNameIdentifier(userName);
        }
        if (email != null && !email.isEmpty()) {
            builder.withEmailIdentifier(email);
        }
        ZendeskConfig.INSTANCE.setIdentity(builder.build());
    }

    private void updateActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A single-box fragment hides the up arrow and blanks the title; otherwise, on API 18 and
        // up, the up arrow uses the back_default drawable.
        if (boxFragment != null && boxFragment.hasSingleBox()) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setTitle("  ");
        } else if (Build.VERSION.SDK_INT >= 18) {
            getActionBar().setHomeAsUpIndicator(R.drawable.back_default);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void updateBoxName(String boxId, String boxName) {
        setTitle(boxName);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the fragment has a side menu, every touch is handed to the menu and the activity's
        // own dispatch is skipped.
        if (boxFragment != null && boxFragment.getSideMenu() != null) {
            return boxFragment.getSideMenu().dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBoxRemoved(String boxId) {
        exitActivity();
    }

    public void exitActivity() {
        // When this is the task root, finishing alone would leave no activity in the task, so
        // StartActivity is launched first.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1384, a cancelled result navigates up to the unit list and refreshes the
        // history page; any other result refreshes the visible history.
        if (requestCode == 1384) {
            if (resultCode == RESULT_CANCELED) {
                Intent intent = new Intent(this, UnitListActivity.class);
                NavUtils.navigateUpTo(this, intent);
                if (boxFragment != null) boxFragment.refreshHistoryPage();
                return;
            }
            if (boxFragment != null) boxFragment.refreshVisibleHistory();
        }
    }

    @Override
    public void onBackPressed() {
        // An open side menu is only closed. Otherwise, with several boxes, the selection is
        // cleared and the unit list started before the normal back handling runs.
        if (boxFragment != null && boxFragment.sideMenu != null && boxFragment.sideMenu.isOpened()) {
            boxFragment.sideMenu.closeMenu();
            return;
        } else if (boxFragment != null && !boxFragment.hasSingleBox()) {
            JuiceBoxApp.getInstance().getSettings().setSelectedBoxId(null);
            Intent intent = new Intent(this, UnitListActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit);

        if (savedInstanceState == null) {
            // create a new fragment
            boxId = getIntent().getStringExtra("box.id");
            boxFragment = UnitDetailFragment.newInstance(boxId);

            // Any exception during the lookup leaves box null, which gives the menu without the
            // minimal-charge item.
            try {
                box = JuiceBoxApp.getBoxes().getBoxById(boxId).getCurrentUser();

            } catch (Exception e) {
                box = null;
            }

            // The side menu is injected before the add transaction is committed.
            DaggerUnitDetailComponent.builder()
                    .boxMenuModule(new BoxMenuProvider(this, boxFragment, box))
                    .build().onFragmentAttached(boxFragment);

            getFragmentManager().beginTransaction().add(R.id.content, boxFragment).commit();

            JuiceBoxApp.getAppSettings().setSelectedBoxId(boxId);
        } else {
            // restore existing fragment
            boxFragment = (UnitDetailFragment) getFragmentManager().findFragmentById(R.id.content);
            boxId = getIntent().getStringExtra("box.id");
            try {
                box = JuiceBoxApp.getBoxes().getBoxById(boxId).getCurrentUser();
            } catch (Exception e) {
                box = null;
            }

            // The restored fragment instance still gets a freshly built side menu from the same
            // wiring.
            DaggerUnitDetailComponent.builder()
                    .boxMenuModule(new BoxMenuProvider(this, boxFragment, this.box))
                    .build().onFragmentAttached(boxFragment);
        }

        // Runs after boxFragment is set, since the action bar depends on hasSingleBox.
        updateActionBar();

        // Zendesk SDK logging is turned off before Zendesk is initialised.
        Logger.setLoggable(false);
        initZendesk();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (boxFragment != null)
            boxFragment.refreshHistoryPage();

        // Only a finishing activity clears the selected box, so a plain pause keeps it.
        if (this.isFinishing()) {
            JuiceBoxApp.getAppSettings().setSelectedBoxId(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume refreshes the fragment's current page and the action bar again.
        if (boxFragment != null)
            boxFragment.refreshCurrentPage();

        updateActionBar();
    }

    @Override
    protected boolean isSplashEnabled() {
        return true;
    }

}
