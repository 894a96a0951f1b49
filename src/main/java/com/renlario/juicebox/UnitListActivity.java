package com.renlario.juicebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.renlario.juicebox.unit_details.UnitDetailActivity;

/**
 * Hosts UnitListFragment, whose options menu (sign out, news, beta options) it inflates. A chosen
 * charger opens its dashboard. Started from the dashboard's side menu, the list marks the current
 * charger and lets the others be removed.
 */
public class UnitListActivity extends BaseActivity implements UnitListFragment.OnUnitSelectedListener {

    private static final String FROM_MENU_KEY = "from_menu_key";

    public static void launchFromMenu(Activity activity) {
        Intent intent = new Intent(activity, UnitListActivity.class);
        intent.putExtra(FROM_MENU_KEY, true);
        activity.startActivity(intent);
    }

    /**
     * The list fetches the account's chargers again as soon as it shows.
     */
    public static void launchRefresh(Activity activity) {
        Intent intent = new Intent(activity, UnitListActivity.class);
        intent.putExtra("refresh_list_key", true);
        activity.startActivity(intent);
    }

    public boolean isStartedFromMenu() {
        return getIntent().getBooleanExtra(FROM_MENU_KEY, false);
    }

    /**
     * The dashboard takes this screen's place; its Back comes to a new list when there are several
     * chargers.
     */
    public void openDetails(String unitId) {
        Intent intent = new Intent(this, UnitDetailActivity.class);
        intent.putExtra("box.id", unitId);
        startActivity(intent);
        finish();
    }

    /**
     * The charger the caller named, else the one whose dashboard was shown last.
     */
    public String getCurrentBoxId() {
        String boxId = getIntent().getStringExtra("box.id");
        return boxId != null ? boxId : JuiceBoxApp.getCurrentBoxId();
    }

    /**
     * One pane: the dashboard opens as its own screen.
     */
    public boolean hasDetailPane() {
        return false;
    }

    @Override
    public void onUnitSelected(String unitId) {
        openDetails(unitId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.unit_list_container, new UnitListFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unit_list, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
