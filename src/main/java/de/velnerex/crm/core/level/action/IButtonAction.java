/*
 * Contract for a button action: an icon and title resource, an offline flag, and execute and
 * dispose hooks.
 */
package de.velnerex.crm.core.level.action;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import de.velnerex.crm.core.command.RetainedFragment;

public interface IButtonAction {

    void execute(RetainedFragment retainedFragment);

    void dispose();

    @DrawableRes
    int getDrawableRes();

    @StringRes
    int getStringRes();

    boolean isAvailableOffline();

}
