/*
 * Base activity for editing one item of type T that belongs to a charger, found by the "box.id"
 * intent extra. Subclasses override parseInput, validateInput, canDiscard and onItemBound.
 * saveEdit parses the input and shows any error in a dialog. Unchanged input finishes as
 * cancelled, and valid changed input finishes with the charger id. Back saves once an item is
 * bound and cancels before that. The charger listener callbacks are all empty here.
 */
package com.renlario.juicebox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.JuiceBoxDevice;
import com.renlario.ui.AlertDialogs;

/**
 * item holds the value loaded for editing and stays null until setItem binds one.
 */
public class EditingActivity<T> extends BaseActivity implements Charger.StateListener {

    @Override
    public void onConnected(Charger juiceBox) {

    }

    @Override
    public void onDisconnected(Charger juiceBox) {
    }

    @Override
    public void onUpdate(Charger juiceBox, Device device) {

    }

    @Override
    public void onResponse(Charger juiceBox, ChargeSchedule schedule) {

    }

    @Override
    public void onStatus(Charger juiceBox, Charger.ConnectionState connectionState) {

    }

    @Override
    public void onFailure(Charger juiceBox, Exception error) {

    }

    @Override
    public void onStateUpdated(Charger providerId, BoxStatus boxStatus) {

    }

    @Override
    public void onFlagsChanged(JuiceBoxDevice juiceBoxDevice, int status) {
    }

    protected String boxId;
    protected Charger box;
    /**
     * Whether the Save menu item is shown; setCanSave changes it and rebuilds the menu.
     */
    protected boolean canSave = true;
    protected T item;
    /**
     * Exception from the last readInput, or null after a successful parse.
     */
    protected Exception lastError;
    /**
     * A subclass can point this at the view to focus after an input error; a successful parse
     * clears it.
     */
    protected View focusView;
    protected View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get box id information from the extras
        boxId = getIntent().getStringExtra("box.id");

        //Grab Box information
        box = JuiceBoxApp.getBoxes().getBoxById(boxId);

        // An unknown id leaves box null and registers no listener.
        if(box != null) {
            box.addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters, so the charger stops calling a destroyed activity.
        if(box != null) {
            box.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back with a bound item saves rather than asking.
        if(item == null) {
            cancelEdit();
        } else {
            saveEdit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.edit, menu);

        // Runs again whenever setCanSave calls invalidateOptionsMenu.
        if(!canSave) {
            menu.removeItem(R.id.action_save);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.action_save:
            saveEdit();
            return true;

        case android.R.id.home:
            cancelEdit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Looked up after each setContentView; setItem only toggles the loading view and Save when
        // this view exists.
        loadingView = findViewById(R.id.loading_screen);
    }

    /**
     * Returns RESULT_OK and the id under "edited_box_id" only when a charger was found; without
     * one it finishes with no result set.
     */
    private void finishWithBoxId() {
        // Send Back box Id
        if(box != null) {
            final Intent intent = new Intent();
            intent.putExtra("edited_box_id", box.getId());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Parse errors are caught and kept in lastError, and null is returned in that case.
     */
    protected T readInput() {
        T proposedItem = null;

        try {
            proposedItem = parseInput();
            focusView = null;
            lastError = null;
        } catch(Exception exception) {
            lastError = exception;
        }

        return proposedItem;
    }

    // Parses the input into a proposed item; throws if the input is invalid
    protected T parseInput() throws Exception {
        // The base version returns null, so without an override the proposed item is always null.
        return null;
    }

    protected void saveEdit() {
        final T proposedItem = readInput();

        if(lastError != null) {
            AlertDialogs.newAlertDialog(this, getString(R.string.edit_activity_check_input_message), lastError.getLocalizedMessage())
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                          if(focusView != null) {
                              focusView.requestFocus();
                          }
                      }
                  })
                  .setNegativeButton(android.R.string.cancel, null)
                  .show();
        } else if(item == null ? proposedItem == null : item.equals(proposedItem)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if(validateInput(proposedItem)) {
            finishWithBoxId();
        }
    }

    protected boolean validateInput(T proposedItem) {
        return true;
    }

    protected boolean canDiscard() {
        return true;
    }

    protected void onItemBound(T item) {
    }

    protected void setItem(T item) {
        // onItemBound runs before this.item is assigned, so during that call the field still holds
        // the previous item.
        if(item != null) {
            onItemBound(item);
        }

        if(loadingView != null) {
            loadingView.setVisibility(item == null ? View.VISIBLE : View.INVISIBLE);
            setCanSave(item != null);
        }

        this.item = item;
    }

    protected void setCanSave(boolean canSave) {
        // Skips the menu rebuild when the value is unchanged.
        if(this.canSave == canSave) {
            return;
        }

        this.canSave = canSave;
        invalidateOptionsMenu();
    }

    protected void cancelEdit() {
        if(item == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            final T proposedItem = readInput();
            // Asks before discarding only for changed input that parsed. Input that is unchanged
            // or fails to parse takes the default back action.
            if(!item.equals(proposedItem) && (lastError == null)){
                AlertDialogs.newAlertDialog(this, getString(R.string.edit_activity_discard_message), null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(canDiscard()) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            }
            else
            {
                // Calls the base class's onBackPressed directly, since the override here would
                // save again.
                EditingActivity.super.onBackPressed();
            }
        }
    }
}
