/*
 * Screen that lists the tariffs of a utility passed in the starting intent and lets the user pick
 * one. onCreate builds the presenter through TariffsListComponent and hands it the UtilityTariffs
 * extra. The presenter answers through the TariffsListView methods by showing the list or an
 * error. Taps go to the presenter, which updates the flags, redraws the list and saves; on success
 * the activity finishes with RESULT_OK. The presenter gets this activity at injection, loses it in
 * onPause and gets it back in each onResume.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.electricity_tariff.ElectricityTariffActivity;
import com.renlario.juicebox.model.UtilityTariffs;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TariffsListActivity extends ElectricityTariffActivity implements TariffsListView {

    protected TariffsListPresenter presenter;
    private TariffAdapter adapter;

    private void finishWithBoxId() {
        if (getIntent()!=null){
            // Reads the key that start() writes. A missing extra arrives as null, and the
            // presenter shows it as unavailable.
            UtilityTariffs tariffs = (UtilityTariffs) getIntent().getSerializableExtra("TARIFFS_ID_INTENT_KEY");
            presenter.setTariffId(tariffs);
        }
    }

    private void injectDependencies() {
        TariffsListComponent.Builder builder = TariffsListComponent.builder();
        builder.tariffsListModule(new TariffsListModule(TariffsListActivity.this, box));
        TariffsListInjector utilityTariffsComponent = builder.build();
        utilityTariffsComponent.inject(TariffsListActivity.this);
    }

    @Override
    public void showUnavailable() {
        super.showErrorMessage(getString(R.string.tariffs_list_temporarily_unavailable));
    }
    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before finishWithBoxId, which calls the presenter, and after super.onCreate,
        // because the module is built with box.
        injectDependencies();
        setActionBarTitle(getString(R.string.tariffs_title_text));

        finishWithBoxId();
        // Tapping the error text loads the same intent extra again, acting as a retry.
        binding.tvErrorMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBoxId();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the presenter has no view, and a save result that arrives then is kept
        // until onResume takes the view again.
        presenter.dropView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.takeView(this);
    }

    @Override
    public void showErrorMessage(String message) {
        // If the message contains any of these punctuation characters, the generic unavailable
        // text is shown; otherwise the message is shown as given. For example, a message
        // containing a slash shows the generic text.
        String MATCH_CHARACTER = "[$&+;=\\\\?@#|/<>^*()%]";
        Matcher m = Pattern.compile(MATCH_CHARACTER).matcher(message);
        if (m.find()){
            super.showErrorMessage(getString(R.string.tariffs_list_temporarily_unavailable));
        }else {
            super.showErrorMessage(message);
        }
    }

    @Override
    public void showLoadingIndicator() {
        super.showLoadingIndicator();
    }

    @Override
    public void finishWithResult() {
        Intent intent = new Intent();
        // The result carries no extras, so the caller learns only that a tariff was saved.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setPresenter(TariffsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTariffs(ArrayList<Tariff> tariffs) {
        binding.tvErrorMessage.setVisibility(View.INVISIBLE);
        binding.electricityTariffListView.setVisibility(View.VISIBLE);

        // A new adapter is built on each call, and the click listener reads the adapter field, so
        // taps act on the most recently shown list.
        adapter = new TariffAdapter(this, tariffs);
        binding.electricityTariffListView.setAdapter(adapter);
        binding.electricityTariffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.selectTariff(position, adapter);
            }
        });
    }

    public static void start(Activity from, String boxId, UtilityTariffs tariffs, int requestCode) {
        Intent intent = new Intent(from, TariffsListActivity.class);
        intent.putExtra("box.id", boxId);
        // The key must match the one read in finishWithBoxId.
        intent.putExtra("TARIFFS_ID_INTENT_KEY", tariffs);
        from.startActivityForResult(intent, requestCode);
    }

   
    
   @Override
    public void refreshList(TariffAdapter adapter) {
        // The presenter has already changed the flags in the adapter's list, so only a redraw is
        // needed.
        adapter.notifyDataSetChanged();
    }


}
