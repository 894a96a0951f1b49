/*
 * Decides on launch whether to skip straight to a unit screen or show a start screen that asks the
 * user to link an account or continue to the unit list. The state field records the setup stage,
 * and refreshStartState combines it with the box count and the terms version from VersionMonitor
 * to choose the button label, the terms prompt and the next screen. Linking starts either from a
 * deep-link token or from a login result, and goes through linkAccount. linkAccount saves the
 * token, fetches chargers on a background thread, then syncs boxes on the UI thread. onResume
 * checks Play Services before each refresh, and the activity stays registered as a VersionMonitor
 * listener until it is destroyed.
 */
package com.renlario.juicebox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.linking.LinkDashboardFailureEvent;
import com.renlario.juicebox.analytics.events.linking.LinkDashboardSuccessEvent;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.network.VersionMonitor;
import com.renlario.juicebox.unit_details.UnitDetailActivity;
import com.renlario.ui.ThemedDialogBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

public class StartActivity extends BaseActivity implements VersionMonitor.VersionListener
{
    private TextView statusView;
    private View progressView;
    private Button retryButton;
    private Button nextButton;
    private Dialog errorDialog;
    /**
     * Zero means no box is pending; openUnitList writes any nonzero value into preferences as the
     * selected box id before it opens the list.
     */
    private long pendingBoxId = 0;
    private View reviewView;
    private View loadingView;

    private ProgressBar loadProgressBar;

    /**
     * SET_ACCOUNT is set in onCreate when no account token is stored and ADD_BOX after a link
     * succeeds. Only DEFAULT lets redirectToUnit and refreshStartState skip the start screen.
     */
    enum AccountSetupState {
        SET_ACCOUNT,
        ADD_BOX,
        DEFAULT
    }

    private AccountSetupState state = AccountSetupState.DEFAULT;


    /**
     * Null until loadUnits first runs, which in this class happens only inside the link-success
     * runnable, where it is passed to syncBoxes.
     */
    private ArrayList<Charger> units;

    /**
     * Replaces units with a new list holding the manager's boxes as they are at this moment.
     */
    private void loadUnits()
    {
        units = new ArrayList<>();
        BoxManager manager = JuiceBoxApp.getBoxes();
        units.addAll(manager.getBoxes());
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For errors the user can resolve, it
     * shows the library's resolution dialog; for any other error, it shows an app dialog whose OK
     * button finishes the activity. A false result makes onResume skip refreshStartState.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvail = GoogleApiAvailability.getInstance();
        int result = apiAvail.isGooglePlayServicesAvailable(this);
        boolean ok;
        ok = (ConnectionResult.SUCCESS == result);
        if(!ok)
        {
            if(apiAvail.isUserResolvableError(result))
            {
                // only show the dialog if it is not already showing
                if(null == errorDialog || !errorDialog.isShowing())
                {
                    int requestCode = 109;
                    errorDialog = apiAvail.getErrorDialog(this, result, requestCode);
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        getResources().getColor(R.color.gray_background)));
                    errorDialog.show();
                }
            }
            else
            {
                // only show the dialog if it is not already showing
                if(null == errorDialog || !errorDialog.isShowing())
                {
                    showPlayServicesError();
                }
            }
        }
        return ok;
    }

    /**
     * Any count of zero or less counts as having no boxes.
     */
    private boolean hasNoBoxes()
    {
        final BoxManager manager = JuiceBoxApp.getBoxes();
        final int boxCount = manager.getBoxCount();
        return (boxCount <= 0);
    }

    private boolean hasDeepLink()
    {
        return getIntent().getData() != null;
    }

    /**
     * Shows a progress dialog, then on a thread-pool thread saves the token and lists the chargers
     * for the first value of the device info. On success a UI-thread runnable merges them into the
     * boxes and refreshes the screen. On any exception the token is cleared, an error dialog shows
     * the exception message and a failure event is posted.
     */
    private void linkAccount(final String token)
    {
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AlertDialogTheme);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setTitle(getString(R.string.linking_account));
        dialog.setIndeterminate(true);
        dialog.show();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... p1)
            {
                try
                {
                    // The token is saved before the charger request; the catch block resets it to
                    // null if anything below throws.
                    JuiceBoxApp.getInstance().saveAccountToken(token);
                    final UnitInfo[] ds = JuiceBoxApp.getBoxes().getConnection().listChargers(
                        JuiceBoxApp.getBoxes().getDeviceInfo().first);
                    final Runnable finisher = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // units is filled lazily because nothing else in this class loads it
                            // before a link completes.
                            if (units == null)
                                loadUnits();
                            JuiceBoxApp.getBoxes().syncBoxes(ds, units);
                            // ADD_BOX must be set before refreshStartState. With no boxes that
                            // call moves to the empty-list screen; otherwise the button reads
                            // continue, and because state is no longer DEFAULT the list does not
                            // open on its own.
                            setAddBoxState();
                            refreshStartState();
                            dialog.dismiss();
                        }
                    };
                    // The runnable only gets queued here, so the event and the Firebase
                    // instance-id reset below run on this background thread without waiting for
                    // it. Those Firebase calls block, which is why they stay off the UI thread.
                    runOnUiThread(finisher);
					EventBus.getInstance().post(new LinkDashboardSuccessEvent());
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                }
                catch (Exception e)
                {
                    // clear the token
                    JuiceBoxApp.getInstance().saveAccountToken(null);
                    final Exception ex = e;
                    final ProgressDialog d = dialog;
                    runOnUiThread(new Runnable()
                    {

                        public void run()
                        {
                            // A failure to show the error dialog is only printed, so the progress
                            // dialog below is still dismissed.
                            try {
                                new ThemedDialogBuilder(StartActivity.this)
                                        .setTitle(R.string.cant_login)
                                        .setMessage(ex.getLocalizedMessage())
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                            catch(Exception blah) {
                                blah.printStackTrace();
                            }
                            d.dismiss();
                        }
                    });
					EventBus.getInstance().post(new LinkDashboardFailureEvent(e.getLocalizedMessage()));
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    /**
     * Forwards any box.id extra from the launch intent. Request code 100 lets onActivityResult
     * close this screen once boxes exist.
     */
    private void openUnitList()
    {
        if(pendingBoxId != 0)
        {
            JuiceBoxApp.getPreferences().setSelectedBoxId(String.valueOf(pendingBoxId));
        }

        Intent intent = new Intent(this, UnitListActivity.class);
        String deviceId = getIntent().getStringExtra("box.id");
        if (deviceId != null)
            intent.putExtra("box.id", deviceId);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Coming back from the unit list with at least one box closes the start screen; with none,
        // it stays open.
        if (requestCode == 100 &&
            JuiceBoxApp.getBoxes().getBoxCount() > 0)
        {
            finish();
        }

        // Only a successful result that carries a login_token extra starts linking.
        if (requestCode == 358 &&
            resultCode == RESULT_OK &&
            data.hasExtra("login_token"))
        {
            String result = data.getStringExtra("login_token");
            linkAccount(result);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPlayServicesError()
    {
        AlertDialog.Builder builder = new ThemedDialogBuilder(this);
        builder.setTitle(R.string.app_cant_started);
        builder.setMessage(R.string.update_gservices)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    finish();
                }
            });
        errorDialog = builder.create();

        try {
            errorDialog.show();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the start screen can be skipped: at least one box exists, state is DEFAULT
     * and the account token is non-empty. The intent's box.id wins over the last selected id. For
     * example, with no extra and selected id "7", a smallest width of 360 dp opens
     * UnitDetailActivity with box.id "7", and 720 dp opens UnitListActivity. With no id at all,
     * the list opens without an extra.
     */
    private boolean redirectToUnit() {
        if(hasNoBoxes())
            return false;

        // do NOT redirect if we are in setup state
        if( state != AccountSetupState.DEFAULT)
            return false;

        if(JuiceBoxApp.getInstance().getAccountToken() == null ||
           JuiceBoxApp.getInstance().getAccountToken().length() == 0)
            return false;

        final String lastUnit = JuiceBoxApp.getPreferences().getSelectedBoxId();
        // A unit named by a link or a notification comes before the last one shown.
        String deviceId = getIntent().getStringExtra("box.id");
        if (deviceId == null || deviceId.isEmpty())
            deviceId = lastUnit;
        Class<?> targetClass = UnitListActivity.class;
        final int screenWidth = getResources().getConfiguration().smallestScreenWidthDp;
        if(deviceId != null && !deviceId.isEmpty() && screenWidth < 600)
            targetClass = UnitDetailActivity.class;

        Intent intent = new Intent(this, targetClass);
        if (deviceId != null)
            intent.putExtra("box.id", deviceId);

        if(!hasNoBoxes())
        {
            startActivity(intent);
        }
        return true;
    }

    /**
     * The first call looks up the status views; later calls reuse them. Retry restarts the monitor
     * and shows the waiting state again. Registering as a listener here is what later delivers
     * onTosVersionChanged.
     */
    private void showWaitingForServer()
    {
        if(statusView == null)
        {
            statusView = (TextView)findViewById(R.id.status);
            progressView = findViewById(R.id.progress);
            retryButton = (Button)findViewById(R.id.retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JuiceBoxApp.getVersionMonitor().stop();
                    JuiceBoxApp.getVersionMonitor().start();
                    showWaitingForServer();
                }
            });
        }
        retryButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.connection_to_server);
        JuiceBoxApp.getVersionMonitor().addListener(this);
    }

    private void setAddBoxState() {
        state = AccountSetupState.ADD_BOX;
    }

    /**
     * Runs from onResume and after linking. Outside SET_ACCOUNT, an empty box list starts
     * EmptyListBoxActivity and finishes this one, but the rest of the method still runs.
     */
    private void refreshStartState() {
        long lastTimestamp = JuiceBoxApp.getVersionMonitor().getTosVersion();
        long acceptedTimestamp = JuiceBoxApp.getPreferences().getTosVersionAccepted();

        if(state != AccountSetupState.SET_ACCOUNT)
        {
            if (hasNoBoxes()) {
                startActivity(new Intent(this, EmptyListBoxActivity.class));
                finish();
            } else {
                nextButton.setText(R.string.start_button_continue);
            }
        } else {
            nextButton.setText(R.string.link_account);
        }

        // Notice is needed when no version was ever accepted or the accepted one differs. For
        // example, accepted 0 gives the welcome prompt, and accepted 5 against a latest of 6 gives
        // the updated prompt.
        boolean notifyTermsOfService =
            (acceptedTimestamp == 0 || acceptedTimestamp != lastTimestamp);
        boolean needSignIn = state == AccountSetupState.SET_ACCOUNT;
        if (needSignIn && notifyTermsOfService) {
            String toS = acceptedTimestamp == 0 ? getString(R.string.start_prompt_tos_welcome) : getString(R.string.start_prompt_tos_updated);
            ((TextView) findViewById(R.id.tos_prompt)).setText(Html.fromHtml(toS));
        } else {
            // Without a prompt to show, a DEFAULT state with boxes and a token goes straight to
            // the list and skips the loading logic below.
            if (hasNoBoxes() == false && state == AccountSetupState.DEFAULT && JuiceBoxApp.getInstance().getAccountToken() != null &&  JuiceBoxApp.getInstance().getAccountToken().length() > 0) {
                openUnitList();
                return;
            }
        }

        // The review area stays hidden behind the loading view until the monitor knows the terms
        // version; handleTosResult reveals it later.
        boolean cloudUp = JuiceBoxApp.getVersionMonitor().isTosKnown();
        setLoadingVisible(!cloudUp);
        if(!cloudUp)
            showWaitingForServer();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Set only while still zero, so an earlier value is kept.
        if(firstStartTime == 0)
            firstStartTime = System.currentTimeMillis();

        // This must run before redirectToUnit, which refuses to redirect unless state is DEFAULT.
        if(JuiceBoxApp.getInstance().getAccountToken() == null ||
           JuiceBoxApp.getInstance().getAccountToken().length() == 0) {
            state = AccountSetupState.SET_ACCOUNT;
        }
        // On redirect, the method returns before any views are looked up or wired.
        if(redirectToUnit())
        {
            finish();
            return;
        }

        reviewView = findViewById(R.id.review);
        loadingView = findViewById(R.id.loading);
        loadProgressBar = (ProgressBar)findViewById(R.id.progress_load_box_info);

        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (state == AccountSetupState.SET_ACCOUNT) {
                    LoginWebActivity.startLogin(StartActivity.this);
                    return;
                }

                openUnitList();
            }
        });

        // A deep link replaces any current session: the existing token is logged out, then the
        // link's token query parameter is linked.
        if(hasDeepLink())
        {
            if(JuiceBoxApp.getInstance().getAccountToken() != null &&
               JuiceBoxApp.getInstance().getAccountToken().length() > 0)
                JuiceBoxApp.getInstance().logout();

            Uri data = getIntent().getData();
            String token = data.getQueryParameter("token");
            linkAccount(token);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the addListener made in showWaitingForServer.
        JuiceBoxApp.getVersionMonitor().removeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(isFinishing())
            return;
        // When Play Services fails, the screen is left as it is until the next resume.
        if(!checkPlayServices())
            return;
        refreshStartState();
    }

    /**
     * Only called through the listener registered in showWaitingForServer, which has already
     * looked up statusView, retryButton and progressView. A version of zero counts as a failed
     * load and offers retry instead of the spinner.
     */
    private void handleTosResult(long newVersion)
    {
        if(newVersion != 0)
        {
            setLoadingVisible(false);
        }
        else
        {
            statusView.setText(R.string.cannot_load_tos);
            retryButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both views' layout space reserved while they swap.
     */
    private void setLoadingVisible(boolean loading) {
        reviewView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        loadingView.setVisibility(!loading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onTosVersionChanged(boolean upAndHealthy, long newVersion)
    {
        handleTosResult(newVersion);
    }

    @Override
    public void onVersionRequirementsChanged(int previousUpdatesReceived, int totalUpdatesReceived) {

    }
}
