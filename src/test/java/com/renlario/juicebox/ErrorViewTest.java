package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.unit_details.UnitDetailActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Repairing a charger whose session the server no longer knows, and setting a new password. */
public class ErrorViewTest extends PagesTestBase {

    /** The error view as fragment_unit holds it: its text and its repair button. */
    private ErrorView errorView(Charger charger) {
        // The text and button carry the ids the error view looks up, and onFinishInflate is called
        // only after they have been added so that the lookup can find them.
        ErrorView view = new ErrorView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setId(R.id.errorText);
        Button repair = new Button(activity);
        repair.setId(R.id.repair);
        content.addView(text);
        content.addView(repair);
        view.addView(content);
        view.onFinishInflate();
        view.setBox(charger);
        return show(view);
    }

    /** The charger again, with a session token the server does not know. */
    private Charger brokenBox() throws Exception {
        // Deleting the charger and adding it again with an unknown token makes the manager's first
        // request fail. The method returns only once that failure is recorded as a
        // JuiceBoxException.
        BoxManager boxes = JuiceBoxApp.getBoxes();
        boxes.deleteBox(UNIT, false);
        Charger broken = boxes.addBox(boxes.createBoxWithDetails(UNIT, "not-a-token", "Garage"));
        waitFor(() -> broken.getLastError() instanceof JuiceBoxException);
        return broken;
    }

    /** Another account's phone takes the charger over (reset_ownership, both steps): this account's token is dropped. */
    private void ownershipResetFromAnotherAccount() throws Exception {
        // Both steps share the same prefix. Step 1's reply carries a session, which step 2 must
        // send back for the reset to go through.
        cloud.addAccount("acct-other");
        // The prefix is left unclosed so that each post can append its own fields and the closing
        // brace.
        String ask = "{\"cmd\":\"reset_ownership\",\"account_token\":\"acct-other\",\"device_id\":\"phone-2\",\"ID\":\"" + UNIT + "\"";
        String session = post(ask + ",\"step\":1}").get("session").getAsString();
        post(ask + ",\"step\":2,\"session\":\"" + session + "\"}");
    }

    private JsonObject post(String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(cloud.baseUrl() + "box_pin").openConnection(java.net.Proxy.NO_PROXY);
        http.setDoOutput(true);
        // The request body is written and the stream closed before the reply is read. Reading
        // sends the request, and for an error status getInputStream throws instead of returning a
        // body.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void theOpenDashboardShowsRepairOnceItsPollHearsTheTokenIsGone() throws Exception {
        // The dashboard is opened on UNIT as the app would open it, with the id in the box.id
        // extra.
        UnitDetailActivity dashboard = Robolectric.buildActivity(UnitDetailActivity.class,
                new Intent(app(), UnitDetailActivity.class).putExtra("box.id", UNIT)).setup().get();
        View errorView = dashboard.findViewById(R.id.errorView);
        Button repair = dashboard.findViewById(R.id.repair);
        // The test waits until the charger is connected and the error view is hidden, so any later
        // appearance can only come from the ownership reset.
        waitFor(() -> box.getConnectionState() == Charger.ConnectionState.CONNECTED && errorView.getVisibility() != View.VISIBLE);

        ownershipResetFromAnotherAccount();
        // the dashboard stays open; the app's own poll (every few seconds) hears 1007
        for (int i = 0; i < 100 && errorView.getVisibility() != View.VISIBLE; i++) {
            // Each round moves the main looper on by five seconds, so the app's polling timer
            // fires. The sleep gives the background reply time to arrive. After 100 rounds the
            // assertions below report the failure.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.VISIBLE, repair.getVisibility());
        assertEquals(app().getString(R.string.error_view_repair), repair.getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneRepairsTheCharger() throws Exception {
        cloud.unit(UNIT).setPin("2468");
        Charger broken = brokenBox();
        assertEquals(1007, ((JuiceBoxException) broken.getLastError()).getCode());
        ErrorView view = errorView(broken);
        // refresh() makes the view read the charger's last error, which shows the view and the
        // repair button.
        view.refresh();
        Button repair = view.findViewById(R.id.repair);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(app().getString(R.string.error_view_repair), repair.getText().toString());

        repair.performClick();
        enterPassword("1357");
        // refused: the failure is shown, and the repair can be tried again
        waitFor(() -> !ShadowAlertDialog.getShownDialogs().isEmpty()
                && ShadowAlertDialog.getLatestDialog() != null && !(ShadowAlertDialog.getLatestDialog() instanceof PasswordDialog));
        AlertDialog failure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app().getString(R.string.error_view_failed_title), Shadows.shadowOf(failure).getTitle().toString());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the recorded dialogs makes the next wait for a PasswordDialog match only a
        // newly opened one.
        ShadowDialog.reset();

        // the repair action ran again: a new password dialog
        enterPassword("2468");
        // Connected with no error recorded means the correct PIN was accepted. The view hides only
        // after refresh().
        waitFor(() -> broken.getConnectionState() == Charger.ConnectionState.CONNECTED && broken.getLastError() == null);
        view.refresh();
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    private void enterPassword(String password) throws Exception {
        // Waits for the most recently shown dialog to be the password prompt, then types into it
        // and confirms.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof PasswordDialog);
        PasswordDialog dialog = (PasswordDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewPasswordIsSetAndTheChargerPairedWithIt() throws Exception {
        Intent intent = new Intent(app(), SetPasswordActivity.class).putExtra("box.id", UNIT);
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        EditText field = screen.findViewById(R.id.password);
        TextView status = screen.findViewById(R.id.status);
        field.setText("12");
        // With two characters typed, the status shows the plural message for a count of 2.
        assertEquals(app().getResources().getQuantityString(R.plurals.set_pass_enter_at_least_more, 2, 2), status.getText().toString());

        field.setText("9753");
        // The keyboard's done action submits the password. The test then waits for both the
        // server's PIN and the status text.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "9753".equals(cloud.unit(UNIT).pin));
        waitFor(() -> app().getString(R.string.password_was_set).equals(status.getText().toString()));

        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Closing the progress dialog with its negative button ends the screen. The looper is
        // idled so the result is set before it is read.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("9753", Shadows.shadowOf(screen).getResultIntent().getStringExtra("box.password"));
        assertNull(JuiceBoxApp.getBoxes().getBoxById(UNIT).getLastError());
    }
}
