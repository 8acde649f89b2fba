/*
 * Base REST command for the login sequence that reports each outcome to the shared
 * DefaultObservable. On success it forwards the parsed result and then runs the parent's UI
 * handling. On error it shows a settings dialog when the connection settings are invalid and
 * otherwise defers to the parent; in both cases it then signals LOGIN_FAILED. Subclasses pass the
 * endpoint stub, HTTP method, result class and fragment tag to the constructor.
 */
package de.velnerex.crm.module.session.command;

import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.command.OpenActivityCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class AbstractLoginCommand<T extends Parcelable> extends AbstractRestCommand<T, String> {

    public AbstractLoginCommand(String requestStub, RestHttpRequestMethod restHttpRequestMethod, Class clazz, String fragmentTag) {
        super(requestStub, restHttpRequestMethod, clazz, fragmentTag);
    }

    @Override
    protected boolean handleResultInUI() {
        // Runs before the parent handling, so observers receive the result whatever the parent
        // returns.
        DefaultObservable.getInstance().handleLoginResult(mResultParcelable);
        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {
        // Only the invalid-connection-settings status gets the dedicated dialog; every other error
        // code uses the parent's handling.
        if (mResponseCode == RestStatus.INVALID_CONNECTION_SETTINGS.getStatusCode()) {
            handleLoginError(mRetainedFragment.getActivity(), mRetainedFragment, mFragmentTag);
        } else {
            super.handleErrorInUI();
        }

        // Runs after either branch, so every error reaches observers as a failed login.
        DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
    }


    /**
     * Builds a dialog with an open-settings button and a cancel button, then chains the popup
     * before an OpenActivityCommand for GlobalSettingsActivity. The answer is routed to
     * callerDialogTag. It is static, so it needs only the activity and retained fragment passed
     * in, not a command instance.
     */
    public static void handleLoginError(FragmentActivity fragmentActivity,
                                        RetainedFragment retainedFragment,
                                        String callerDialogTag) {
        DialogConfigurationVO dVO = new DialogConfigurationVO();
        dVO.mTitle = fragmentActivity.getString(R.string.loginView_noServerConfig_title);
        dVO.mMessage = fragmentActivity.getString(R.string.loginView_noServerConfig_message);
        dVO.mPositiveButtonText = fragmentActivity.getString(R.string.loginView_noServerConfig_openSettings);
        dVO.mNegativeButtonText = fragmentActivity.getString(R.string.cancel);
        dVO.mDialogTagForListener = callerDialogTag;
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment,
                new HandlePopupCommand(dVO),
                new OpenActivityCommand(fragmentActivity, GlobalSettingsActivity.class)
              );
    }

}
