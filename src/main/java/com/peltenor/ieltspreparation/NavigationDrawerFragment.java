/*
 * Shows a list of the app's six IELTS sections in a navigation drawer and passes each tap to the
 * host activity, which must implement NavigationDrawerCallbacks. The calls run in this order:
 * onAttach takes the host as the callback, onCreate reads the saved position and the learned flag,
 * and onCreateView builds the list. After that, the host must call setUp with the drawer layout
 * and toolbar. Until the user has opened the drawer once, setUp opens it automatically on a fresh
 * start. The opened flag is saved in the default SharedPreferences, so this happens only until the
 * user opens the drawer for the first time.
 */
package com.peltenor.ieltspreparation;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationDrawerFragment extends Fragment {

  /**
   * Keys for the selected row in the saved state and for the learned flag in the default
   * SharedPreferences.
   */
  private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

  private NavigationDrawerCallbacks callbacks;
  private ActionBarDrawerToggle drawerToggle;

  private DrawerLayout drawerLayout;
  private ListView drawerListView;
  private View fragmentContainerView;

  /**
   * Index of the selected row in the values array, from 0 to 5; it is restored from saved state
   * and checked in the list in onCreateView.
   */
  private int currentPosition = 0;
  /**
   * True when the fragment is recreated from saved state; it stops setUp from opening the drawer
   * again after, for example, a rotation.
   */
  private boolean fromSavedInstanceState;
  private boolean userLearnedDrawer;

  Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Defaults to false, so on a first install the drawer opens by itself in setUp.
    userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
        .getBoolean(PREF_USER_LEARNED_DRAWER, false);

    if (savedInstanceState != null) {
      currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
      fromSavedInstanceState = true;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated layout is the ListView itself, and it serves as the fragment's whole view.
    drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
      }
    });

    // The position the host receives is the index in this array: for example, tapping IELTS
    // Reading gives 2.
    String[] values = new String[]{
            "IELTS Tips",
            "IELTS WRITING",
            "IELTS Reading",
            "IELTS Speaking",
            "IELTS Listening",
            "IELTS Vocabulary",
    };

    drawerListView.setAdapter(new ArrayAdapter<String>(
      getActivity(),
      R.layout.row_drawer,
      R.id.text1,
      values)
    );
    // Restores the highlight on the saved row, or on row 0 on a fresh start.
    drawerListView.setItemChecked(currentPosition, true);
    return drawerListView;
  }

  public boolean isDrawerOpen() {
    // Returns false before setUp has run, because drawerLayout is still null.
    return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
  }

  /**
   * Users of this fragment must call this method to set up the navigation drawer interactions.
   *
   * @param fragmentId   The android:id of this fragment in its activity's layout.
   * @param drawerLayout The DrawerLayout containing this fragment's UI.
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
    // Looks the container up in the host activity, so this must be called after the activity's
    // layout is set; later open and close calls go through this view.
    fragmentContainerView = getActivity().findViewById(fragmentId);
    this.drawerLayout = drawerLayout;
    this.toolbar = toolbar;

    // set a custom shadow that overlays the main content when the drawer opens
    this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

    drawerToggle = new ActionBarDrawerToggle(
      getActivity(),
      this.drawerLayout,
      toolbar,
      R.string.navigation_drawer_open,
      R.string.navigation_drawer_close
    ) {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        // The drawer can report an event after the fragment has been removed, when getActivity
        // would be null, so such events are ignored.
        if (!isAdded()) return;

        if (!userLearnedDrawer) {
          // Remember that the drawer has been opened so it is not opened automatically again.
          userLearnedDrawer = true;
          // The flag is written asynchronously with apply; the field set above already covers the
          // rest of this session.
          SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
          sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
        }

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        if (!isAdded()) return;

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }
    };

    // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
    if (!userLearnedDrawer && !fromSavedInstanceState){
      this.drawerLayout.openDrawer(fragmentContainerView);
    }

    // Sync the toggle state in a posted runnable.
    this.drawerLayout.post(new Runnable() {
      @Override
      public void run() {
        // Posted so it runs after the drawer layout has restored its state, including the
        // automatic open above, and the toggle icon then matches whether the drawer is open or
        // closed.
        drawerToggle.syncState();
      }
    });

    // Makes the toggle receive the drawer's slide, open and close events, so the overrides above
    // run.
    this.drawerLayout.setDrawerListener(drawerToggle);
  }

  private void selectItem(int position) {
    // Updates the highlight, closes the drawer and then tells the host, in that order. Each step
    // is skipped if its object is null, so this also works before onCreateView or setUp and after
    // detach.
    currentPosition = position;
    if (drawerListView != null) {
      drawerListView.setItemChecked(position, true);
    }
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(fragmentContainerView);
    }
    if (callbacks != null) {
      callbacks.onNavigationDrawerItemSelected(position);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Any host that does not implement the callbacks fails here, as soon as the fragment is
      // attached.
      callbacks = (NavigationDrawerCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the reference to the host so taps after detach reach no activity.
    callbacks = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so onCreate can restore the selection when the fragment is recreated.
    outState.putInt(STATE_SELECTED_POSITION, currentPosition);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forward the new configuration the drawer toggle component.
    drawerToggle.onConfigurationChanged(newConfig);
  }

  /**
   * Selects a row from code through the same path as a tap, so the host's callback is called as
   * well.
   */
  public void selectPosition(int position) {
    currentPosition = position;
    selectItem(position);
  }

  /**
   * Callbacks interface that all activities using this fragment must implement.
   */
  public static interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
  }
}
