/*
 * Shows the utilities for a box and lets the user pick one to see its tariffs. onCreate injects a
 * presenter and asks it to load. The presenter reports back through the UtilitiesListView methods,
 * which switch between the error text, the loading indicator and the list. The presenter gets the
 * view in onResume and drops it in onPause. A tapped row goes to the presenter, which opens the
 * tariffs screen with request code 621; a RESULT_OK from that screen is passed on and closes this
 * one.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.electricity_tariff.ElectricityTariffActivity;
import com.renlario.juicebox.electricity_tariff.tariffs.TariffsListActivity;
import com.renlario.juicebox.model.UtilityTariffs;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilitiesListActivity extends ElectricityTariffActivity implements UtilitiesListView {

    protected UtilitiesListPresenter presenter;
    private TariffListAdapter adapter;

    /**
     * Passes the box id under the extra key "box.id" and starts for a result, so the caller
     * receives the RESULT_OK this screen forwards from the tariffs screen.
     */
    public static void start(Activity activity, String boxId, int requestCode) {
        Intent intent = new Intent(activity, UtilitiesListActivity.class);
        intent.putExtra("box.id", boxId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithBoxId() {
        // Does nothing without an intent; otherwise asks the presenter to load the utilities, both
        // at start and on retry.
        if (getIntent() == null)
            return;

        presenter.loadTariffs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 621 is the request code passed to TariffsListActivity.start in openTariff. Only its
            // RESULT_OK is handled, and it closes this screen with the same result.
            case 621:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before finishWithBoxId, which calls the injected presenter.
        injectDependencies();
        setActionBarTitle(getString(R.string.utilities_title_text));

        finishWithBoxId();

        // Tapping the error text retries the load.
        binding.tvErrorMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBoxId();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void injectDependencies() {
        DaggerUtilitiesComponent.Builder builder = DaggerUtilitiesComponent.builder();

        // The module receives this activity as the view and the inherited box as the data source.
        // The presenter therefore already holds the view during onCreate, before onResume calls
        // takeView.
        builder.module(new UtilitiesPresentersModule(this, box));

        builder.build().inject(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the view dropped, a load that completes while paused is kept by the presenter
        // until onResume takes the view again.
        presenter.dropView();
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.takeView(this);
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        // A message containing any of these symbols, or an empty message, is replaced with the
        // generic unavailable text. For example, "Error 500" is shown as is, while "timeout
        // (server)" is replaced because of the parentheses.
        Pattern pattern = Pattern.compile("[$&+;=\\\\?@#|/<>^*()%]");
        Matcher matcher = pattern.matcher(errorMsg);
        boolean isContainsSpecialCharacter = matcher.find();

        if (isContainsSpecialCharacter || errorMsg.isEmpty()) {
            super.showErrorMessage(getString(R.string.utilities_list_temporarily_unavailable));
        } else {
            super.showErrorMessage(errorMsg);
        }
    }

    @Override
    public void showEmptyState() {
        // An empty result is shown with the same text as a rejected error message.
        super.showErrorMessage(getString(R.string.utilities_list_temporarily_unavailable));
    }

    @Override
    public void showLoadingIndicator() {
        super.showLoadingIndicator();
    }

    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
    }

    @Override
    public void setPresenter(UtilitiesListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUtilities(ArrayList<UtilitiesItem> items) {
        // The error text is hidden before the list is shown, so after a successful retry only the
        // list is visible.
        binding.tvErrorMessage.setVisibility(View.INVISIBLE);
        binding.electricityTariffListView.setVisibility(View.VISIBLE);

        // A new adapter is built for each result. The click listener reads the adapter field, so
        // it acts on the latest list.
        adapter = new TariffListAdapter(this, items);
        binding.electricityTariffListView.setAdapter(adapter);
        binding.electricityTariffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.selectUtility(position,adapter);
            }
        });


    }

    @Override
    public void refreshList(TariffListAdapter adapter) {
        // Redraws the rows after the presenter has changed selection flags on the adapter's list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openTariff(UtilityTariffs tariff) {
        // boxId comes from the superclass; 621 is the request code that onActivityResult checks
        // for.
        TariffsListActivity.start(this,boxId, tariff,621);
    }
}
