/*
 * Reinitialises the named field views of a level fragment by disposing each one and calling init
 * with the fragment's tag. Without a fragment view nothing happens.
 */
package de.velnerex.crm.core.level.command;

import android.view.View;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.entity.field.IFieldView;

import java.util.List;

public class MaskReloadCommand extends AbstractCommand {
	private final List<String> allFields;
	private final AbstractLevelFragment mLevelFragment;

	public MaskReloadCommand(List<String> allFields, AbstractLevelFragment level) {
		this.allFields = allFields;
		mLevelFragment = level;
	}

	@Override
	protected boolean handleResultInUI() {

		if (mLevelFragment.getView() != null) {

			for (String fieldName : allFields) {

				View fieldView = mLevelFragment.getView().findViewWithTag(fieldName);

				if (fieldView instanceof IFieldView) {
					IFieldView iFieldView = (IFieldView) fieldView;
					// Each view is disposed before init is called on it. Names whose view is
					// missing or not an IFieldView are skipped.
					iFieldView.dispose();
					iFieldView.init(mLevelFragment.getTag());
				}
			}

		}

		return super.handleResultInUI();
	}

}
