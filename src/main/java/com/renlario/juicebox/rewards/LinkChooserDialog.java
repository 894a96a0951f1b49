/*
 * Builds a themed alert dialog for choosing which server the app talks to. It offers one preset
 * button per environment and two text fields pre-filled with the current API and rewards
 * addresses. createDialog stores the listener, inflates and wires the views, then builds the
 * AlertDialog; show does both and displays it. Each preset button reports its choice and closes
 * the dialog through ServerButtonListener, while the positive button hands the edited addresses to
 * ConfirmClickListener. The listener, the dialog and the two fields are shared with those helper
 * classes, so createDialog must run before any click can act.
 */
package com.renlario.juicebox.rewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.network.ApiEndpoint;
import com.renlario.ui.ThemedDialogBuilder;

public class LinkChooserDialog extends ThemedDialogBuilder {

    /**
     * Set by createDialog. ServerButtonListener ignores clicks until it is non-null and uses it to
     * close the dialog after a preset is picked.
     */
    private AlertDialog dialog;
    private View dialogView;
    private Button useProdButton;
    private Button useBetaButton;
    private Button useAlphaButton;
    private Button useUsDevIntegrationButton;
    private Button useUsQaCastleButton;
    private Button useUsQaCharlieButton;
    private Button useCnButton;
    private Button usePreBetaButton;
    private Button usePreProdButton;
    /**
     * Package-visible so the listener classes can call it. While it is null, every button click
     * does nothing.
     */
    LinkChooserListener listener;

    /**
     * Package-visible for ConfirmClickListener. These are assigned in bindViews, so they are null
     * until createDialog has run.
     */
    EditText apiLinkField;
    EditText rewardsLinkField;

    public LinkChooserDialog(Context context) {
        super(context);
    }

    public void show(LinkChooserListener listener) {
        createDialog(listener).show();
    }

    public AlertDialog createDialog(LinkChooserListener listener) {
        setListener(listener);
        bindViews();

        setView(dialogView);
        setPositiveButton("Use entered values", new ConfirmClickListener(this));
        // The cancel button needs no action of its own, because AlertDialog dismisses itself when
        // one of its buttons is clicked.
        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        setCancelable(true);

        // Kept so the preset buttons inside the view can dismiss the dialog that holds them.
        dialog = create();
        return dialog;
    }

    public void setListener(LinkChooserListener newListener) {
        this.listener = newListener;
    }

    /**
     * Shows a toast and returns false only when the text has length zero. Text made only of spaces
     * counts as filled.
     */
    boolean validateNotEmpty(EditText view) {
        String text = view.getText().toString();

        if(text.isEmpty()) {
            Toast.makeText(getContext(), "Can't use empty address))", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Appends a slash only when one is missing, so "abc/api" becomes "abc/api/" and "abc/api/" is
     * returned unchanged.
     */
    String normalizedUrl(EditText editText) {
        String text = editText.getText().toString();

        if(!text.endsWith("/")) {
            text = text + "/";
        }

        return text;
    }

    private void bindViews() {
        // Inflated without a parent because the dialog later supplies the container through
        // setView.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.link_chooser_layout, null);

        apiLinkField = dialogView.findViewById(R.id.api_link_field);
        // Pre-filled with the addresses in use, so the user edits them rather than typing them
        // from scratch.
        apiLinkField.setText(ApiEndpoint.baseUrl());
        rewardsLinkField = dialogView.findViewById(R.id.rewards_link_field);
        rewardsLinkField.setText(RewardsLinks.getRewardsUrl());

        useProdButton = dialogView.findViewById(R.id.use_prod_button);
        useProdButton.setOnClickListener(new ProdButtonListener(this));

        useBetaButton = dialogView.findViewById(R.id.use_beta_button);
        useBetaButton.setOnClickListener(new BetaButtonListener(this));

        useAlphaButton = dialogView.findViewById(R.id.use_alpha_button);
        useAlphaButton.setOnClickListener(new AlphaButtonListener(this));

        useUsDevIntegrationButton = dialogView.findViewById(R.id.use_us_dev_integration_button);
        useUsDevIntegrationButton.setOnClickListener(new UsDevIntegrationButtonListener(this));

        useUsQaCastleButton = dialogView.findViewById(R.id.use_us_qa_castle_button);
        useUsQaCastleButton.setOnClickListener(new UsQaCastleButtonListener(this));

        useUsQaCharlieButton = dialogView.findViewById(R.id.use_us_qa_charlie_button);
        useUsQaCharlieButton.setOnClickListener(new UsQaCharlieButtonListener(this));

        useCnButton = dialogView.findViewById(R.id.use_cn_button);
        useCnButton.setOnClickListener(new CnButtonListener(this));

        usePreProdButton = dialogView.findViewById(R.id.use_pre_prod_button);
        usePreProdButton.setOnClickListener(new PreProdButtonListener(this));

        usePreBetaButton = dialogView.findViewById(R.id.use_pre_beta_button);
        usePreBetaButton.setOnClickListener(new PreBetaButtonListener(this));

        // The version label is set only when both the car database and its API version exist;
        // otherwise the layout's own text stays.
        if(JuiceBoxApp.getInstance().getCarDatabase() != null && JuiceBoxApp.getInstance().getCarDatabase().getVersionApi() != null) {
            ((TextView)dialogView.findViewById(R.id.api_version)).setText(JuiceBoxApp.getInstance().getCarDatabase().getVersionApi().toString());
        }
    }

    /**
     * A non-static inner class, so subclasses declared in other files call
     * linkChooserDialog.super() to bind to a dialog instance. onClick reads that outer instance's
     * listener and dialog fields.
     */
    abstract class ServerButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set and createDialog has built the dialog.
            // The action runs first and the dismiss comes after it.
            if(listener != null && dialog != null) {
                performAction();
                dialog.dismiss();
            }
        }
        public abstract void performAction();
    }

    /**
     * One callback per preset button, plus one for typed addresses. onCustomLinksEntered receives
     * both strings already ending with a slash.
     */
    public interface LinkChooserListener {
        void onCustomLinksEntered(String api, String rewardsUrl);

        void onProdSelected();

        void onBetaSelected();

        void onAlphaSelected();

        void onUsDevIntegrationSelected();

        void onUsQaCastleSelected();

        void onUsQaCharlieSelected();

        void onCnSelected();

        void onPreProdSelected();

        void onPreBetaSelected();
    }
}
