/*
 * Disposes the named field views of the detail level currently on screen. The path runs from the
 * retained fragment's target, which must be a CursorMainFragment, to its current level container
 * and that container's current level. If the target is of another type or the level is not a
 * DetailViewLevelFragment, nothing is disposed.
 */
package de.velnerex.crm.core.level.command;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.IFieldView;

import java.util.List;

public class MaskDisposeCommand extends AbstractCommand {
	private final List<String> allFields;
	private RetainedFragment mRetainedFragment;

	public MaskDisposeCommand(List<String> allFields, RetainedFragment retainedFragment) {
		this.allFields = allFields;
		mRetainedFragment = retainedFragment;
	}

	@Override
	protected boolean handleResultInUI() {

		Fragment targetFragment = mRetainedFragment.getTargetFragment();

		if (targetFragment instanceof CursorMainFragment) {
			LevelContainerFragment levelContainerFragment = ((CursorMainFragment) targetFragment).mLevelContainerPagerAdapter.getCurrentFragment();
			AbstractLevelFragment mainViewFragment = levelContainerFragment.mLevelPagerAdapter.getCurrentFragment();

			if (mainViewFragment instanceof DetailViewLevelFragment) {

				for (String fieldName : allFields) {

					View fieldView = mainViewFragment.getView().findViewWithTag(fieldName);

					// Names without a matching view, or whose view is not an IFieldView, are
					// skipped.
					if (fieldView instanceof IFieldView) {
						((IFieldView) fieldView).dispose();
					}
				}

			}

		}

		return super.handleResultInUI();
	}
}
