/*
 * Shows a lookup result container as a plain list inside a detail view. The results and the tag of
 * the field being edited are passed in through the arguments. When the parent is a
 * DetailViewLevelFragment, it finds that field view by tag in the parent and wires list clicks to
 * the parent's LookupResultListClickListener.
 */
package de.velnerex.crm.module.lookup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;

import java.util.ArrayList;

/**
 * @see DetailViewLevelFragment
 */
public class LookupFragment extends Fragment {

	/**
	 * fieldViewTag is cast to String, so passing a tag of any other type throws ClassCastException
	 * here.
	 */
	public static LookupFragment newInstance(LookupResultContainerParcelable lookupResult, Object fieldViewTag) {

		final LookupFragment result = new LookupFragment();

		Bundle args = new Bundle();
		args.putParcelable("lookupResult", lookupResult);
		args.putString("fieldViewTag", (String) fieldViewTag);

		result.setArguments(args);

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		final View fragmentView = inflater.inflate(R.layout.edit_lookup_field_layout, container, false);

		final ListView listView = (ListView) fragmentView.findViewById(R.id.list_layout_view);

		final LookupResultContainerParcelable result = this.getArguments().getParcelable("lookupResult");

		updateListResults(listView, result);

		// Only a DetailViewLevelFragment parent gets click handling. Under any other parent, the
		// list is display-only.
		if (this.getParentFragment() instanceof DetailViewLevelFragment) {

			final DetailViewLevelFragment detailViewLevelFragment = (DetailViewLevelFragment) getParentFragment();
			final View fieldView = detailViewLevelFragment.getView().
					findViewWithTag(this.getArguments().getString("fieldViewTag"));

			listView.setOnItemClickListener(new DetailViewLevelFragment.LookupResultListClickListener(detailViewLevelFragment,
					(FieldSplittedLookupView) fieldView));
		}

		return fragmentView;
	}

	/**
	 * A null container or null item list produces an empty list instead of failing.
	 */
	public void updateListResults(ListView lookupResultListView, final LookupResultContainerParcelable result) {
		final LookupResultListAdapter lookupResultListAdapter =
				new LookupResultListAdapter(getActivity(),
						result != null && result.items != null ? result.items : new ArrayList<>());
		lookupResultListView.setAdapter(lookupResultListAdapter);
	}
}
