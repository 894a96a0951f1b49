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

import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.JuiceBoxException;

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
        BoxManager boxes = JuiceBoxApp.getBoxes();
        boxes.deleteBox(UNIT, false);
        Charger broken = boxes.addBox(boxes.createBoxWithDetails(UNIT, "not-a-token", "Garage"));
        waitFor(() -> broken.getLastError() instanceof JuiceBoxException);
        return broken;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneRepairsTheCharger() throws Exception {
        cloud.unit(UNIT).setPin("2468");
        Charger broken = brokenBox();
        assertEquals(1007, ((JuiceBoxException) broken.getLastError()).getCode());
        ErrorView view = errorView(broken);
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
        ShadowDialog.reset();

        // the repair action ran again: a new password dialog
        enterPassword("2468");
        waitFor(() -> broken.getConnectionState() == Charger.ConnectionState.CONNECTED && broken.getLastError() == null);
        view.refresh();
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    private void enterPassword(String password) throws Exception {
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
        assertEquals(app().getResources().getQuantityString(R.plurals.set_pass_enter_at_least_more, 2, 2), status.getText().toString());

        field.setText("9753");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "9753".equals(cloud.unit(UNIT).pin));
        waitFor(() -> app().getString(R.string.password_was_set).equals(status.getText().toString()));

        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("9753", Shadows.shadowOf(screen).getResultIntent().getStringExtra("box.password"));
        assertNull(JuiceBoxApp.getBoxes().getBoxById(UNIT).getLastError());
    }
}
