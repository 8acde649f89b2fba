/*
 * Opens the circum search level with a fresh fragment tag index taken from the main fragment.
 */
package de.velnerex.crm.module.circumSearch.command;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.circumSearch.CircumSearchLevelFragment;

public class OpenCircumSearchLevelContainerCommand extends AbstractOpenLevelContainerCommand<CircumSearchLevelFragment>
{
	@Override
	protected CircumSearchLevelFragment getLevelFragment(CursorMainFragment CursorMainFragment)
	{
		// The post-increment passes the current index and then advances it, so opening twice in a
		// row uses tags 3 and then 4.
		return CircumSearchLevelFragment.newInstance(CursorMainFragment.mFragmentTagIndex++);
	}
}
