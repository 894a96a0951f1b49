/*
 * Shows the box manager's chargers as a swipe-refreshable list sorted by name, and routes a tapped
 * unit either to the host's callback or to its details screen. loadUnits asks the shared box
 * manager to fetch, and reloadUnits then rebuilds the units list from the manager; the adapter
 * reads that list directly because both hold the same ArrayList. Each listed unit carries
 * unitListener, so state or info updates redraw the list. The fragment also listens to the manager
 * for added and removed boxes, and onDestroyView undoes both registrations. Before a unit opens,
 * selectUnit may divert to a garage dialog or to launchWithZip; openings that arrive while the
 * fragment is not resumed wait in pendingUnitId until onResume. The host must implement
 * OnUnitSelectedListener, and since several casts assume it, it must be a UnitListActivity.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.EmptyListener;
import com.renlario.juicebox.juicebox_details.JuiceBoxDetailsActivity;
import com.renlario.juicebox.rss.RssNewsActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnitListFragment extends ListFragment implements BoxManager.BoxListener,
        SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Host-activity callback; onAttach rejects any activity that doesn't implement it.
     */
    public interface OnUnitSelectedListener
    {
        public void onUnitSelected(String unitId);
    }

    /**
     * Checked row index, saved in onSaveInstanceState and restored in onViewCreated;
     * INVALID_POSITION means no row is checked.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    private OnUnitSelectedListener callbacks = null;
    /**
     * The same list object is handed to UnitListAdapter, so it must be changed in place (clear,
     * add, sort) and never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Charger> units = new ArrayList<Charger>();
    /**
     * Boxed flag mirrored into the swipe indicator; onViewCreated reapplies it, so a recreated
     * view shows the state of a fetch still in flight.
     */
    private Boolean refreshing = false;
    /**
     * Set from the launching intent's refresh_list_key extra; a true value triggers onRefresh once
     * the view exists.
     */
    private boolean refreshRequested = false;
    /**
     * Id of a unit whose opening was deferred because the fragment was not resumed; only the
     * latest such id is kept.
     */
    private String pendingUnitId;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept in a field so onActivityResult can still reach the unit whose garage choice went
     * through ChooseCarActivity.
     */
    private ChooseCarListener chooseCarListener;

    /**
     * Handles the garage dialog shown by isUnitReady. Choosing a garage assigns it to the unit and
     * reports the unit to the host. Asking for a new garage starts ChooseCarActivity, whose result
     * comes back to onActivityResult. Cancelling leaves the unit unopened.
     */
    class ChooseCarListener implements GarageSelector.GarageSelectListener
    {
        private Charger unit;

        public ChooseCarListener(Charger unit)
        {
            this.unit = unit;
        }
        @Override
        public void onGarageSelected(String garage)
        {
            unit.setGarage(garage, null);

            if (callbacks != null)
            {
                callbacks.onUnitSelected(chooseCarListener.unit.getId());
            }
        }
        @Override
        public void onNewGarage()
        {
            ChooseCarActivity.startFromFragment(UnitListFragment.this, unit.getId());
        }
        @Override
        public void onCancelled()
        {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 359 reports the unit; any other result changes
        // nothing.
        if (requestCode == 359 && resultCode == Activity.RESULT_OK)
        {
            // Either can be null: no garage flow has run, or the fragment has been detached.
            if (chooseCarListener != null && callbacks != null)
            {
                callbacks.onUnitSelected(chooseCarListener.unit.getId());
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails at attach time, so later uses of callbacks never meet a host of the wrong type.
        if (!(activity instanceof OnUnitSelectedListener))
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (OnUnitSelectedListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onOptionsItemSelected is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.unit_list, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Matches addListener in onViewCreated, so manager events stop reaching a fragment whose
        // list view is gone.
        JuiceBoxApp.getBoxes().removeListener(this);

        // The listed units get unitListener back from reloadUnits in onViewCreated.
        for (Charger unit : units)
        {
            unit.removeListener(unitListener);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so the null checks elsewhere stop reporting to a detached activity.
        callbacks = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        super.onListItemClick(listView, view, position, id);

        // The position indexes units directly; this matches the adapter's rows because both share
        // the same list.
        selectUnit(units.get(position).getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Sign-out is checked first. The app-wide handleMenuItem then gets the item before the
        // news and beta entries, so any item it handles never reaches those branches.
        if (item.getItemId() == R.id.action_sign_out)
        {
            JuiceBoxApp.getInstance().showLogoutDialog(getActivity());
            return true;
        }
        else if(JuiceBoxApp.getInstance().handleMenuItem(getActivity(), item, null))
        {
            return true;
        }
        else if (item.getItemId() == R.id.action_box_news)
        {
            startActivity(new Intent(getActivity(), RssNewsActivity.class));
            return true;
        }
        else if (item.getItemId() == R.id.action_beta_menu)
        {
            startActivity(new Intent(getActivity(), BetaOptionsActivity.class));
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh()
    {
        // Assigns true and passes it in one step. The flag goes back to false when the fetch
        // answers, or right here if starting the fetch throws.
        setRefreshingIndicator(refreshing = true);

        try
        {
            loadUnits();
        }
        catch (Exception ex)
        {
            setRefreshingIndicator(refreshing = false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Replays a unit opening that showUnit deferred while the fragment was not resumed.
        if (pendingUnitId != null)
        {
            showUnit(pendingUnitId);
            pendingUnitId = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Nothing is saved for INVALID_POSITION, so the restore falls back to row 0.
        if (activatedPosition != ListView.INVALID_POSITION)
        {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Fetches every time the fragment starts; the answer lands in reloadUnits.
        loadUnits();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Restores the saved row, or else checks row 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position"))
        {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
        else
        {
            setActivatedPosition(0);
        }

        // Must be looked up before setRefreshingIndicator, which dereferences swipeRefresh without
        // a null check.
        swipeRefresh = (SwipeRefreshLayout) this.getView().findViewById(R.id.refresher);

        // The adapter wraps the units list itself, not a copy.
        setListAdapter(new UnitListAdapter(view.getContext()));

        setRefreshingIndicator(refreshing);
        swipeRefresh.setOnRefreshListener(this);

        // The list's empty view, when the layout has one, gets a click handler that starts the
        // box-connect flow.
        View addButton = view.findViewById(android.R.id.empty);
        if (addButton != null)
        {
            addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    JuiceBoxApp.startConnectBox(getActivity(), null);
                }
            });
        }

        // Fills the list right away from the manager's current boxes and gives each box the unit
        // listener; onStart then asks for a fresh fetch.
        reloadUnits();

        // From here box additions and removals reach onBoxAdded and onBoxRemoved, until
        // onDestroyView removes the listener.
        JuiceBoxApp.getBoxes().addListener(this);

        if (getActivity() != null)
        {
            Intent intent = getActivity().getIntent();
            // A launching intent whose refresh_list_key is true starts a fetch at once, with the
            // refresh indicator shown.
            if (intent.hasExtra("refresh_list_key"))
            {
                refreshRequested = intent.getBooleanExtra("refresh_list_key", false);
                if (refreshRequested)
                {
                    onRefresh();
                }
            }
        }
    }

    /**
     * Opens a unit only after isUnitReady passes. A unit whose current user has a null or empty
     * zip goes first to JuiceBoxDetailsActivity through launchWithZip with request code 503. Every
     * other case goes through showUnit, including a unit the store doesn't know and a unit without
     * a current user.
     */
    private void selectUnit(String id)
    {
        if (!isUnitReady(id))
        {
            return;
        }

        Charger unit = JuiceBoxApp.getInstance().getBoxStore().getBoxById(id);
        if (unit != null && unit.getCurrentUser() != null
                && (unit.getCurrentUser().zip == null
                    || unit.getCurrentUser().zip.isEmpty()))
        {
            JuiceBoxDetailsActivity.launchWithZip(getActivity(), id, false, true, 503);
        }
        else
        {
            showUnit(id);
        }
    }

    /**
     * The fetch is asynchronous. Both outcomes clear the refresh flag and rebuild the list from
     * whatever the manager now holds, so an error still shows the boxes already known.
     */
    private void loadUnits()
    {
        JuiceBoxApp.getBoxes().fetchBoxes(new BoxManager.FetchListener()
        {
            @Override
            public void onBoxesFetched(List<Charger> units)
            {
                refreshing = false;
                setRefreshingIndicator(refreshing);
                reloadUnits();
            }

            @Override
            public void onError(String message)
            {
                // Skips every update once the fragment is no longer attached to an activity.
                if (getActivity() == null)
                {
                    return;
                }
                refreshing = false;
                setRefreshingIndicator(refreshing);
                reloadUnits();
            }
        });
    }

    /**
     * Acts only while resumed. A host started from its menu opens the details itself; otherwise
     * the id goes to callbacks when it is set. When the fragment is not resumed, the id is parked
     * in pendingUnitId for onResume.
     */
    private void showUnit(String id)
    {
        if (isResumed())
        {
            boolean boxSelectedFromBoxMenu =
                    ((UnitListActivity) getActivity()).isStartedFromMenu();

            if (boxSelectedFromBoxMenu)
            {
                ((UnitListActivity) getActivity()).openDetails(id);
            }
            else if (callbacks != null)
            {
                callbacks.onUnitSelected(id);
            }
        }
        else
        {
            pendingUnitId = id;
        }
    }

    /**
     * Finds the id's row by a linear scan. With units A, B, C, an id matching B gives 1. An
     * unknown id runs the count to 3, which equals the size, so it becomes INVALID_POSITION and
     * the previously checked row is unchecked.
     */
    public void setSelectedUnit(String unitId)
    {
        int position = 0;

        for (Charger unit : units)
        {
            if (unit.getId().equals(unitId))
            {
                break;
            }
            else
            {
                position++;
            }
        }

        if (position >= units.size())
        {
            position = ListView.INVALID_POSITION;
        }

        setActivatedPosition(position);
    }

    public ArrayList<Charger> getUnits()
    {
        return units;
    }

    private void setRefreshingIndicator(Boolean refreshing)
    {
        swipeRefresh.setRefreshing(refreshing);
    }

    /**
     * Returns false and shows the garage dialog when the unit's current user has a null or empty
     * cars list. The listener is stored in chooseCarListener so a later ChooseCarActivity result
     * can still name the unit. An unknown unit, or one without a current user, counts as ready.
     */
    public boolean isUnitReady(String unitId)
    {
        Charger unit = JuiceBoxApp.getInstance().getBoxStore().getBoxById(unitId);

        //If all garages have been deleted try to force user to choose/create a new one
        if (unit != null &&
                unit.getCurrentUser() != null)
        {
            if (unit.getCurrentUser().getCars() == null ||
                    unit.getCurrentUser().getCars().size() == 0)
            {
                this.chooseCarListener = new ChooseCarListener(unit);

                GarageSelector selector = new GarageSelector(
                        getActivity(),
                        this.chooseCarListener);

                selector.showGarageDialog(this.getActivity());
                return false;
            }
        }
        return true;
    }

     /**
      * A newly added box gets the unit listener and the list is rebuilt. The box is then opened at
      * once, or queued if the fragment is not resumed.
      */
     @Override
    public void onBoxAdded(Charger unit)
    {
        unit.addListener(unitListener);

        reloadUnits();

        showUnit(unit.getId());
    }

    /**
     * One listener shared by every listed unit. EmptyListener supplies the other callbacks; only
     * state and info updates are overridden, and both redraw the list.
     */
    private Charger.StateListener unitListener = new EmptyListener()
    {
        @Override
        public void onStateUpdated(Charger unit, BoxStatus state)
        {
            onUnitUpdated(unit);
        }

        @Override
        public void onUpdate(Charger unit, Device info)
        {
            onUnitUpdated(unit);
        }
    };

    /**
     * Known third-party and emulator types map to fixed icons. Any other type gets the plain logo,
     * or the warning logo when the unit has a current user and reports offline.
     */
    private int getIconRes(Charger unit)
    {
        switch (unit.getType())
        {
            case JUICE_METER:
                return R.drawable.ic_juice_meter_logo_vert;
            case JUICE_PLUG:
                return R.drawable.ic_juice_plug_logo_vert;
            case TESLA_BOX:
                return R.drawable.ic_tesla_logo_vert;
            case CLIPPER_CREEK:
                return R.drawable.ic_clipper_creek_logo_vert;
            case AERO_VIRONMENT:
                return R.drawable.ic_aerovironment_logo_vert;
            case EMULATOR:
                return R.drawable.ic_emulator;
            default:
                if (unit.getCurrentUser() != null && !unit.isOnline())
                {
                    return R.drawable.ic_juice_logo_vert_warning;
                }
                else
                {
                    return R.drawable.ic_juice_logo_vert;
                }
        }
    }

    /**
     * Detaches unitListener before emptying the list, so units dropped from the list stop
     * redrawing it.
     */
    private void clearUnits()
    {
        for (Charger unit : units)
        {
            unit.removeListener(unitListener);
        }

        units.clear();
    }

    /**
     * Only asks the adapter to redraw; the unit argument is not used. Exceptions, for instance
     * getListView's IllegalStateException when there is no view, are printed and swallowed.
     */
    private void onUnitUpdated(Charger unit)
     {
         try
         {
             ((UnitListAdapter)getListView().getAdapter()).notifyDataSetChanged();
         }
         catch (Exception ex)
         {
             ex.printStackTrace();
         }
     }

    /**
     * Rebuilds units in place from the manager by index, so the adapter sees the new contents, and
     * then sorts them.
     */
    private void reloadUnits()
    {
        clearUnits();

        BoxManager manager = JuiceBoxApp.getBoxes();
        int count = manager.getBoxCount();

        for (int index = 0; index < count; index++)
        {
            Charger unit = manager.getBox(index);
            units.add(unit);
            unit.addListener(unitListener);
        }

        // Sorts by name with the default locale's Collator; if comparing two names throws, for
        // instance on a null name, that pair is ordered by id instead. Names Beta and alpha sort
        // as alpha, then Beta, unlike String.compareTo, which puts Beta first because uppercase
        // character codes are lower.
        Collections.sort(units, new Comparator<Charger>()
        {
            @Override
            public int compare(Charger unit1, Charger unit2)
            {
                Collator collator = Collator.getInstance();

                try
                {
                    return(collator.compare(unit1.getName(), unit2.getName()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    return(collator.compare(unit1.getId(), unit2.getId()));
                }
            }
        });

        // getListView throws IllegalStateException when the fragment has no view; the list data is
        // still rebuilt, and only the redraw is skipped.
        try
        {
            UnitListAdapter adapter = (UnitListAdapter)getListView().getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        catch (IllegalStateException ex)
        {

        }
    }

    public void setChoiceEnabled(boolean enabled)
    {
        getListView().setChoiceMode(enabled ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously stored row, and any other value checks that row;
     * either way the value becomes activatedPosition. The ListView ignores checks while its choice
     * mode is none, see setChoiceEnabled.
     */
    public void setActivatedPosition(int position)
    {
        if (position == ListView.INVALID_POSITION)
        {
            getListView().setItemChecked(activatedPosition, false);
        }
        else
        {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * Binds one row, reusing convertView when one is given. The host must be a UnitListActivity
     * for the menu and detail-pane checks below.
     */
    public View getUnitView(final Charger unit, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if (view == null)
        {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.unit_list_item, parent, false);
        }

        TextView text = (TextView) view.findViewById(R.id.title);
        if (text != null)
        {
            text.setText(unit.getName());
        }

        text = (TextView)view.findViewById(R.id.server);
        if (text != null)
        {
            // The energy meter name line appears only when the test menu is enabled and a meter is
            // present.
            if (!JuiceBoxApp.getAppSettings().isShowTestMenu() || unit.getEnergyMeter() == null)
            {
                text.setVisibility(View.GONE);
            }
            else
            {
                text.setText(unit.getEnergyMeter().getName());
                text.setVisibility(View.VISIBLE);
            }
        }

        text = (TextView)view.findViewById(R.id.status);
        if (text != null)
        {
            BoxStatus stateInfo = unit.getState();
            // Until a state with a value arrives, the row shows the loading text.
            if (stateInfo != null && stateInfo.state != null)
            {
                text.setText(stateInfo.state.getLabel());
            }
            else
            {
                text.setText(getString(R.string.unit_list_loading_state));
            }
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.box_type_icon);
        imageView.setImageResource(getIconRes(unit));
        // The icon resource id is also stored as the view's tag, so the drawn icon can be read
        // back from the view.
        imageView.setTag(getIconRes(unit));

        // When started from the menu, the current box is highlighted and gets no remove button,
        // while every other box shows one. Outside the menu, the icon hides whenever a detail pane
        // is present.
        if (((UnitListActivity)getActivity()).isStartedFromMenu())
        {
            View removeButton = view.findViewById(R.id.remove_box);

            if (unit.getId().equals(((UnitListActivity)getActivity()).getCurrentBoxId()))
            {
                view.setBackgroundColor(getResources().getColor(R.color.current_unit_background));
                removeButton.setVisibility(View.GONE);
            }
            else
            {
                view.setBackgroundColor(getResources().getColor(R.color.gray_background));
                removeButton.setVisibility(View.VISIBLE);

                removeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        JuiceBoxApp.getInstance().confirmRemoveBox(unit, getActivity());
                        reloadUnits();
                    }
                });
            }

            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (!((UnitListActivity)getActivity()).hasDetailPane())
            {
                imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }

        ImageView groupView = (ImageView) view.findViewById(R.id.load_group_indicator);
        if(unit.getCurrentUser() != null && unit.getCurrentUser().hasLoadGroupId)
        {
            groupView.setVisibility(View.VISIBLE);
        }
        else
        {
            groupView.setVisibility(View.GONE);
        }

         ImageView policyView = (ImageView) view.findViewById(R.id.green_policy_indicator);
         if (unit.getCurrentUser() != null && unit.getCurrentUser().policy.isGreen())
         {
             policyView.setVisibility(View.VISIBLE);
         }
         else
         {
             policyView.setVisibility(View.GONE);
         }

        return view;
    }

    @Override
    public void onBoxRemoved(Charger unit)
    {
        unit.removeListener(unitListener);

        reloadUnits();
    }

    /**
     * ArrayAdapter over the fragment's own units list; getView hands all row binding to
     * getUnitView.
     */
    private class UnitListAdapter extends ArrayAdapter<Charger>
    {
        public UnitListAdapter(Context context)
        {
            super(context, R.layout.unit_list_item, units);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            Charger unit = (Charger)getItem(position);

            return getUnitView(unit, view, parent);
        }
    }
}
