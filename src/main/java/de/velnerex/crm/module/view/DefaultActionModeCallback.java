/*
 * Drives the long-press contextual action bar of a list level fragment. On creation it hides the
 * floating button container, turns on the adapter's check marks, saves the status bar colour and
 * installs a white text view as custom view; each prepare rebuilds the menu and its id-to-action
 * map from the fragment's action resolver strategy. A click runs the mapped action against the
 * retained fragment and finishes the mode. Destruction shows the container again, writes the saved
 * colour back, clears check marks and selections, disposes the actions and clears the fragment's
 * reference to the mode.
 */
package de.velnerex.crm.module.view;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.action.AbstractEntryAction;

import java.util.Map;

/**
 * Defaultklasse die im Longtouch angezeigte Action Bar repräsentiert.
 */
public class DefaultActionModeCallback implements ActionMode.Callback {

    /**
     * Aktives LevelFragment.
     **/
    private AbstractListLevelFragment mAbstractListLevelFragment;

    /**
     * Adapter mit gewählten Elementen.
     **/
    private DefaultSelectableListAdapter mAdapter;

    /**
     * Gespeicherte alte StatusBar-Farbe.
     **/
    private int mStatusBarColor;

    /**
     * Liste angezeigter Aktionen.
     **/
    private Map<Integer, AbstractEntryAction> mapEntryActions;

    /**
     * Konstruktor.
     *
     * @param abstractListFragment von dem der Longtouch aufgerufen wurde
     * @param adapter              der die aktuellen selektierten Element hält
     */
    public DefaultActionModeCallback(final AbstractListLevelFragment abstractListFragment, final DefaultSelectableListAdapter adapter) {
        mAbstractListLevelFragment = abstractListFragment;
        this.mAdapter = adapter;
    }

    /**
     * Kreiere ActionMode.
     */
    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        // Without an action resolver strategy nothing is changed, yet true is still returned, so
        // the mode still starts.
        if (mAbstractListLevelFragment.actionResolverStrategy != null) {
            // Verstecke den FAB
            View view = mAbstractListLevelFragment.getView();
            FabHandler.onHide(view.findViewById(R.id.fab_container));

            // Aktiviere Checkboxen
            mAdapter.setCheckMarks(true);

            // Alte StatusBar-Farbe merken, um sie später wiederherzustellen
            mStatusBarColor = mAbstractListLevelFragment.getRetainedVO().mCursorMainFragment.getActivity().getWindow().getStatusBarColor();

            // The text view is created without text and becomes the mode's custom view below.
            TextView tv = new TextView(mAbstractListLevelFragment.getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(18);
            tv.setTextColor(ContextCompat.getColor(mAbstractListLevelFragment.getContext(), R.color.white));
            actionMode.setCustomView(tv);
            actionMode.getCustomView().setBackgroundColor(ContextCompat.getColor(mAbstractListLevelFragment.getContext(),
                    R.color.colorPrimary));
            // The status bar takes the primary dark colour while the mode is active; the colour
            // saved just above is written back in onDestroyActionMode.
            mAbstractListLevelFragment.getRetainedVO().mCursorMainFragment.getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(mAbstractListLevelFragment.getContext(),
                    R.color.colorPrimaryDark));
        }
        return true;
    }

    /**
     * Bereite ActionMode für Anzeige vor.
     */
    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        if (mAbstractListLevelFragment.actionResolverStrategy != null) {
            // The menu is cleared first so repeated prepare calls do not stack items from earlier
            // runs.
            menu.clear();

            if (mapEntryActions != null) {
                mapEntryActions.clear();
            }

            // initCABs fills the menu and returns the map from menu item id to action that
            // onActionItemClicked looks up.
            mapEntryActions = mAbstractListLevelFragment.actionResolverStrategy
                    .initCABs(mAbstractListLevelFragment, menu);
        }
        return true;
    }

    /**
     * Klick auf eines der Actionbar Elemente.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
        // Only ids in the current map are handled; returning false for any other id reports the
        // click as not handled by this callback.
        if ((mapEntryActions != null) && mapEntryActions.containsKey(menuItem.getItemId())) {
            // Action ausführen
            RetainedFragment retainedFragment = mAbstractListLevelFragment.getRetainedVO().mRetainedFragment;
            // The action runs with the retained fragment of the level fragment, and the mode is
            // finished afterwards, which triggers onDestroyActionMode.
            mapEntryActions.get(menuItem.getItemId()).execute(retainedFragment);

            // ActionMode schliessen...
            actionMode.finish();
            return true;
        }

        return false;
    }

    /**
     * Bei Verlassen des ActionModes die Checkboxen verstecken.
     */
    @Override
    public void onDestroyActionMode(final ActionMode actionMode) {
        // getView can return null once the fragment's view is gone, so the container is only shown
        // again when a view exists.
        View view = mAbstractListLevelFragment.getView();
        if (view != null) {
            FabHandler.onShow(view.findViewById(R.id.fab_container));
        }

        // Die alte StatusBar-Farbe wiederherstellen...
        mAbstractListLevelFragment.getRetainedVO().mCursorMainFragment.getActivity().getWindow().setStatusBarColor(mStatusBarColor);

        // Adapter wiederherstellen...
        if (mAdapter != null) {
            // Check marks are hidden and all selections dropped, so the next long press starts
            // with nothing selected.
            mAdapter.setCheckMarks(false);
            mAdapter.clearSelections();
        }

        // Aktionen deinitialisieren...
        if (mapEntryActions != null) {
            // Each non-null action is disposed before the map is emptied and set to null; a click
            // then finds no action until prepare builds a new map.
            for (final Map.Entry<Integer, AbstractEntryAction> mapEntryAction : mapEntryActions.entrySet()) {
                final AbstractEntryAction aeA = mapEntryAction.getValue();

                if (aeA != null) {
                    aeA.dispose();
                }
            }

            mapEntryActions.clear();
            mapEntryActions = null;
        }

        // Clearing the fragment's field marks that no long-touch action mode is active.
        mAbstractListLevelFragment.mLongTouchActionMode = null;
    }

}
