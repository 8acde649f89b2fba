/*
 * Shows the configured default cockpit search as a workspace list level. Settings reach the
 * fragment two ways. The title and the workspace resolver decode the persisted "AppSettings"
 * string on each call. isClosable and openWorkSpaceAt read the settings object stored in the
 * arguments when the fragment was created. If the persisted settings change, the two sources can
 * disagree. Selecting a workspace dispatches an open-list command built from the default search's
 * entity and display name and the chosen position.
 */
package de.velnerex.crm.module.cockpit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.AbstractWorkSpaceLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class CockpitClassicLevelFragment extends AbstractWorkSpaceLevelFragment
{
	/**
	 * Only the entity id is kept from entityMetaData. The tag index is stored as a string under
	 * "fragmentTag".
	 */
	public static CockpitClassicLevelFragment newInstance(int tagIndex, EntityMetaDataParcelable entityMetaData, AppSettingsParcelable appSettings)
	{
		CockpitClassicLevelFragment fragment = new CockpitClassicLevelFragment();

		Bundle arguments = new Bundle();
		arguments.putString("entityName", entityMetaData.id);
		arguments.putParcelable("appSettings", appSettings);
		arguments.putString("fragmentTag", String.valueOf(tagIndex));

		fragment.setArguments(arguments);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		TextView tvTitle = view.findViewById(R.id.tv_title_list);
		tvTitle.setVisibility(View.VISIBLE);
		// The title comes from the persisted settings, not the arguments, so it reflects the
		// settings stored when the view is created.
		tvTitle.setText(ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class).defaultCockpitSearch.getDisplay());

		return view;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_level_cockpit;
	}

	@Override
	public String getDisplayName(Context context)
	{
		return context.getResources().getString(R.string.defaultCockpitView_title);
	}

	@Override
	public boolean isClosable()
	{
		// The level can be closed exactly when the argument settings enable the infoboard desktop.
		return ((AppSettingsParcelable) getArguments().getParcelable("appSettings")).showInfoboardDesktop;
	}

	@Override
	public Drawable getLevelIcon(Context context)
	{
		return ContextCompat.getDrawable(context, R.drawable.ic_cockpit);
	}

	@Override
	public LevelType getLevelType()
	{
		return LevelType.DEFAULT_COCKPIT;
	}

	@Override
	public WorkSpaceResolverParcelable getWorkSpaceResolver()
	{
		// The settings are decoded afresh on each call, so the resolver always follows the
		// currently persisted default cockpit search.
		AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);
		ExtendedSearchWorkSpaceResolverParcelable resolver = new ExtendedSearchWorkSpaceResolverParcelable(appSettings.defaultCockpitSearch, true);
		// The resolver records this fragment's tag, which links it to this level.
		resolver.mFragmentTag = getTag();

		return resolver;
	}

	@Override
	protected void openWorkSpaceAt(WorkSpaceParcelable workSpace, int wsPosition)
	{
		// The retained value object supplies the main fragment that the command needs.
		AbstractLevelFragment.RetainedVO retainedVO = getRetainedVO();
		AppSettingsParcelable appSettings = getArguments().getParcelable("appSettings");
		SearchParcelable search = appSettings.defaultCockpitSearch;

		// The cast requires the hosting activity to be a CursorMainActivity. The connection state
		// is read at the moment of the call.
		OpenWorkSpaceListLevelContainerCommand command = new OpenWorkSpaceListLevelContainerCommand(search.entity, search.displayName, wsPosition, ((CursorMainActivity) getActivity()).isConnected(), getWorkSpaceResolver(), null, retainedVO.mCursorMainFragment);
		executeCommand(command);
	}

	@Override
	protected boolean useSpecialOfflineHandling()
	{
		return false;
	}
}
