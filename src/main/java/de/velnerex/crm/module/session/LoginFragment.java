/*
 * Drives the login screen and starts the login command chains. A RetainedFragment found under
 * RETAINED_FRAGMENT_LOGIN holds the CommandLogicController and is re-targeted to whichever
 * LoginFragment instance is current. onActivityCreated decides from stored preferences whether to
 * show credentials, log in automatically or start biometric authentication. doLogin resets stored
 * credentials when the user or server changed, then hands an eager and a lazy list of commands to
 * the controller. Feedback arrives through DefaultObservable, which update turns into view states,
 * dialogs and status bar colors; listeners and the observer are attached only between onResume and
 * onPause.
 */
package de.velnerex.crm.module.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.configuration.AppConnectConfigService;
import de.velnerex.crm.core.level.command.CleanUpDataBaseCommand;
import de.velnerex.crm.core.level.command.RemoveFilesFromCacheCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.CleanUpDocumentCacheCommand;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.command.LoadFavoritePksCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.groupware.command.CheckGroupwareConfigCommand;
import de.velnerex.crm.module.mycrm.command.LoadMyCrmCommand;
import de.velnerex.crm.module.session.biometricAuthentication.BiometricAuthenticationController;
import de.velnerex.crm.module.session.biometricAuthentication.CredentialOptionsType;
import de.velnerex.crm.module.session.biometricAuthentication.command.AskBiometricAuthenticationCommand;
import de.velnerex.crm.module.session.command.AbstractLoginCommand;
import de.velnerex.crm.module.session.command.CheckAppSignatureModuleCommand;
import de.velnerex.crm.module.session.command.CheckDeviceTokenCommand;
import de.velnerex.crm.module.session.command.CheckSmartphoneModuleCommand;
import de.velnerex.crm.module.session.command.LoadAppSettingsCommand;
import de.velnerex.crm.module.session.command.LoadAttributeMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadEntitiesIconsCommand;
import de.velnerex.crm.module.session.command.LoadEntityCockpitSearchesCommand;
import de.velnerex.crm.module.session.command.LoadEntityMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadKeyRangesCommand;
import de.velnerex.crm.module.session.command.LoadMasksCommand;
import de.velnerex.crm.module.session.command.LoadRelationMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadUserInformationCommand;
import de.velnerex.crm.module.session.command.LoginCommand;
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.module.session.command.ProceedToCockpitCommand;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.module.view.command.OpenActivityCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.Version;
import de.velnerex.crm.util.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements an activity which asks for username and password of the user
 */
 
public class LoginFragment extends Fragment implements View.OnClickListener, Observer , ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

	/**
	 * Each state selects which controls setViewState shows; the current state is saved by name and
	 * restored across recreation.
	 */
	public enum ViewState {
		CREDENTIALS, PROGRESS, DEMO_VERSION;
	}
	
	/**
	 * Tag under which the retained command fragment is added; every lookup in this class uses it.
	 */
	public static final String RETAINED_FRAGMENT_LOGIN = "RETAINED_FRAGMENT_LOGIN";
	private ViewState mViewState;
	/**
	 * Exists only between onResume and onPause; onPause disposes and clears it.
	 */
	private EditorLoginListener editorLoginListener;

	/**
	 * Creates a new instance.
	 */
	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The retained fragment outlives recreation, so it is pointed at this new instance as its
        // target.
        RetainedFragment retainedLoginFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);

        if(retainedLoginFragment != null) {
            retainedLoginFragment.setTargetFragment(this, 0);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		return rootView;
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restored state only reapplies the view state; no login or biometric prompt is started
		// again on this path.
		if (savedInstanceState != null) {
			// Restore value of members from saved state
            setViewState(ViewState.valueOf(savedInstanceState.getString("viewState")));
        } else {
            boolean autoLogin = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoLogin", false);
            boolean intendedLogout = PersistenceLogicController.getBoolean(getContext(), "intended_logout", false);

            final SwitchCompat switchAutoLogit = (SwitchCompat) getView().findViewById(R.id.switch_autologin);
            switchAutoLogit.setChecked(autoLogin);

            RetainedFragment retainedLoginFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
            // Created and added without a view; the lookups in onClick, onActivityResult and the
            // editor listener find it by this tag.
            if(retainedLoginFragment == null) {
                //no fragment retained so create new
                retainedLoginFragment = new RetainedFragment();
                retainedLoginFragment.setCommandLogicController(CommandLogicController.getINSTANCE());
                getFragmentManager().beginTransaction().add(retainedLoginFragment, RETAINED_FRAGMENT_LOGIN).commit();
            }

            retainedLoginFragment.setTargetFragment(this, 0);

            EditText userName = ((EditText) getView().findViewById(R.id.textview_username));
            userName.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EnteredUsername", ""));

            //Show the credentials if the user was logged out intentionally or neither autologin
            //nor forced biometric login is set
            CredentialOptionsType currentLoginOption = getCurrentCredentialOption();
            boolean biometricLoginEnabled = PersistenceLogicController.getBoolean(getContext(), "biometric_login_enabled", false);

            // Credentials are shown when neither auto login nor the FORCE option applies, or
            // whenever the last logout was intended. For example, autoLogin true with
            // intended_logout true still shows the form, and clears the flag so a later start may
            // log in automatically.
            if ((!autoLogin && !currentLoginOption.equals(CredentialOptionsType.FORCE)) || intendedLogout) {

                // Debug builds always get the credentials form; other builds get the demo button
                // only in demo mode.
                ViewState nextViewState = new Version().isDebugVersion() || !ConnectionSettings.isDemoMode(getActivity()) ?
                        ViewState.CREDENTIALS : ViewState.DEMO_VERSION;
                setViewState(nextViewState);

                if (intendedLogout) {
                    PersistenceLogicController.persistBoolean(getContext(), "intended_logout", false);
                }

                // If we are not in app wrapping mode then check if there is a server connection present
                if (!AppConnectConfigService
                        .isAppWrapped() && Utilities.isEmpty(ConnectionSettings.getMobileServerUrl(getActivity()))) {
                    // Without app wrapping and with no mobile server URL, the login error path
                    // runs at once instead of waiting for a login attempt.
                    AbstractLoginCommand.handleLoginError(getActivity(), retainedLoginFragment, getTag());
                }
            } else {
                //In case autologin should be done then we set view state to progress
                //and either start biometric authentication or login directly
                setViewState(ViewState.PROGRESS);
                // Plain auto login runs only when biometric login is neither enabled nor forced.
                // When the server is unreachable, the form is shown instead of attempting a login.
                if (!biometricLoginEnabled && !currentLoginOption.equals(CredentialOptionsType.FORCE)) {
                    if (Utilities.isReachable(getActivity())) {
                        // try to login
                        doLogin(retainedLoginFragment, false);
                    } else {
                        setViewState(ViewState.CREDENTIALS);
                    }
                } else { //If biometric login is enabled or forced we are starting biometric authentication
                    // The view stays in PROGRESS while biometric authentication runs.
                    BiometricAuthenticationController.getInstance().startBiometricAuthentication(getContext(), this);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // mViewState stays null until setViewState first runs, so nothing is saved before then.
        if(mViewState != null) {
            savedInstanceState.putString("viewState", mViewState.name());
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		
		// remove click listener
		((ImageButton) getView().findViewById(R.id.button_globalsetttings)).setOnClickListener(null);
		((Button) getView().findViewById(R.id.button_login)).setOnClickListener(null);
		((Button) getView().findViewById(R.id.buttonDemoVersion)).setOnClickListener(null);
		
		// remove edit action listener
		AppCompatEditText passwordText = (AppCompatEditText) getView().findViewById(R.id.textview_password);
		// Dropping the listener's fragment reference before detaching keeps the listener from
		// holding this fragment after pause.
		editorLoginListener.dispose();
		editorLoginListener = null;
		passwordText.setOnEditorActionListener(null);
		
		// Without this, the singleton observable would keep calling update on a paused fragment.
		DefaultObservable.getInstance().deleteObserver(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// set click listener
		((ImageButton) getView().findViewById(R.id.button_globalsetttings)).setOnClickListener(this);
		((Button) getView().findViewById(R.id.button_login)).setOnClickListener(this);
		((Button) getView().findViewById(R.id.buttonDemoVersion)).setOnClickListener(this);

		// set edit action listener
		AppCompatEditText passwordText = (AppCompatEditText) getView().findViewById(R.id.textview_password);
		editorLoginListener = new EditorLoginListener(this);
		passwordText.setOnEditorActionListener(editorLoginListener);

		// Paired with deleteObserver in onPause, so updates arrive only while resumed.
		DefaultObservable.getInstance().addObserver(this);
		
	}

	@Override
	public void onClick(View view) {

		Utilities.hideKeyBoardFrom(getContext(), view);
		// Looked up on every click rather than cached, so the instance currently registered under
		// the tag is always used.
		RetainedFragment retainedLoginFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);

		if (view.getId() == R.id.button_login) {
            setViewState(ViewState.PROGRESS);
            doLogin(retainedLoginFragment, false);
		} else if (view.getId() == R.id.buttonDemoVersion) {
            // Demo login first turns AutoLogin off in preferences. It then fills both fields with
            // fixed demo values and starts the same login as the login button.
            setViewState(ViewState.PROGRESS);
            // reset relevant app settings temporary to force autologin=false
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("AutoLogin", false).apply();
		    // use demo mode credentials for login
            ((TextView) getView().findViewById(R.id.textview_username)).setText("ww");
            ((TextView) getView().findViewById(R.id.textview_password)).setText("ww");
            // do login
            doLogin(retainedLoginFragment, false);
		} else if (view.getId() == R.id.button_globalsetttings) {
			// Opening settings also runs through the command controller, as its own chain.
			OpenActivityCommand command = new OpenActivityCommand<>((LoginActivity) getActivity(), GlobalSettingsActivity.class);
			CommandLogicController commandLogicController = retainedLoginFragment.getCommandLogicController();
			commandLogicController.createCommandChain(retainedLoginFragment, command);
		}

	}

	/***
	 * Returns true if the user or server connection is different to previous login
	 *
	 * @return initLogin true if last user is different to current user or server changed, otherwise false
	 */
    private boolean isInitialLogin() {
        // True when either the user or the server differs from the last stored login. doLogin then
        // clears stored credentials and adds no LogoutCommand.
        return isUserChanged() || isServerConnectionChanged();

    }

	/***
	 * Returns true if the user is different to previous login
	 *
	 * @return true if last user is different to current user, otherwise false
	 */
	private boolean isUserChanged() {
		// No stored user counts as changed. With a stored user, an empty field counts as
		// unchanged. For example, stored user1 with entered user1 gives false, entered user2 gives
		// true, and entered nothing gives false.
		boolean initLogin = false;

		String lastUserName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EnteredUsername", "");

		if (!Utilities.isEmpty(lastUserName)) {
			String enteredUserName = ((EditText) getView().findViewById(R.id.textview_username)).getText().toString();
			initLogin = !Utilities.isEmpty(enteredUserName) ? ! enteredUserName.equals(lastUserName) : false;
		} else {
			initLogin = true;
		}

		return initLogin;
	}

    /***
     * Returns true if the server connection is changed
     *
     * @return initLogin true if server changed, otherwise false
     */
    private boolean isServerConnectionChanged() {
        boolean initLogin = false;

        // The stored file name, after its first underscore, is compared with serverName_serverPort
        // stripped of every character other than letters, digits, underscores and spaces. For
        // example, serverName crm.host and port 8443 give crmhost_8443, which equals
        // prefs_crmhost_8443 after its first underscore, so the result is false. Without any
        // underscore, indexOf gives -1 and the whole stored name is compared.
        String storedPreferencesFileName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preferencesFileName", "");

        if (!Utilities.isEmpty(storedPreferencesFileName)) {
            String currentPrefName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("serverName", "")
                    + "_"
                    + PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("serverPort", "");
            currentPrefName = currentPrefName.replaceAll( "[^A-Za-z0-9_ ]", "" );
            initLogin = currentPrefName.equals(storedPreferencesFileName.substring(storedPreferencesFileName.indexOf("_") +1)) ?  false : true;
        } else {
            initLogin = true;
        }

        return initLogin;
    }

    /**
     * Get Current credential option type
     *
     * @return current credential option type
     */
    private CredentialOptionsType getCurrentCredentialOption() {
        // Defaults to WITH when unset. A stored name that is not a constant of
        // CredentialOptionsType makes valueOf throw IllegalArgumentException.
        return CredentialOptionsType.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("credential_option_type", CredentialOptionsType.WITH.name()));
    }


	/**
	 * Do the login.
	 */
	public void doLogin(RetainedFragment retainedFragment, boolean biometricPassedSuccessOrFailed) {
        FragmentActivity activity = getActivity();

        // set login status to progress
        DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_IN_PROGRESS);

        // If we are not in app wrapping mode then check if there is a server connection present
        if (!AppConnectConfigService.isAppWrapped() && Utilities.isEmpty(ConnectionSettings.getMobileServerUrl(activity))) {
            AbstractLoginCommand.handleLoginError(getActivity(), retainedFragment, getTag());
        }

        else if (retainedFragment != null) {

            //If user defined in his preferences that he wants to use biometric login and is biometric login is not
            //performed successfully force biometric Login should be started, means app can't be used until authentication is performed
            CredentialOptionsType currentCredentialOption = getCurrentCredentialOption();
            // FORCE without a finished biometric step starts authentication instead of logging in;
            // onActivityResult calls back with true after a successful passcode.
            if (currentCredentialOption.equals(CredentialOptionsType.FORCE) && !biometricPassedSuccessOrFailed) {
                BiometricAuthenticationController.getInstance().startBiometricAuthentication(getContext(), this);
            } else {
                // remove stored settings on inital app start or change of credentials
                // call is caused by the fact that every start of the app involves the opening
                // of the login screen and is to be avoided
                boolean isInitialLogin = isInitialLogin();
                boolean isUserChanged = isUserChanged();

                // True on any user or server change, since isInitialLogin covers isUserChanged. In
                // that case auto login, both stored names, the password and the session token are
                // cleared. Both biometric flags are also turned off, so the biometric question can
                // be asked again.
                if (isInitialLogin || isUserChanged) {
                    // remove values from persisted preferences
                    SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                    preferenceEditor
                            .putBoolean("AutoLogin", false)
                            .putString("Username", "")
                            .putString("EnteredUsername", "")
                            .putString("Password", "")
                            .putString("sessionToken", "")
                            .apply();

                    //On initial authentication user always will be check if biometric authentication should be initiated
                    PersistenceLogicController.persistBoolean(getContext(), "biometric_login_enabled", false);
                    //Reset avoid biometric request indicator to make sure
                    //biometric request will be started if user not forced to use biometric login
                    PersistenceLogicController.persistBoolean(getContext(), "avoid_biometric_request", false);
                }

                // Every login attempt that gets this far clears intended_logout, so a later start
                // may log in automatically again.
                PersistenceLogicController.persistBoolean(getContext(), "intended_logout" , false);

                boolean autoLogin;

                // read the value from the configuration and from the autologin switch,
                // it will be set to true if either one is true, either on the configuration or in the app
                if(Utilities.isReachable(getActivity())) {
                    autoLogin = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoLogin", false);
                }
                else {
                    autoLogin = false;
                }

                autoLogin |= ((SwitchCompat) getView().findViewById(R.id.switch_autologin)).isChecked();

                // create command chain anew or logout
                List<AbstractCommand> eagerCommands = new ArrayList<>();
                // A repeat login of the same user on the same server starts with a LogoutCommand;
                // an initial login does not.
                if(!isInitialLogin) {
                    eagerCommands.add(new LogoutCommand(getTag()));
                }
                eagerCommands.add(new LoginCommand(getTag()));
                eagerCommands.add(new CheckSmartphoneModuleCommand("SMARTPHONE", getTag()));
                eagerCommands.add(new CheckAppSignatureModuleCommand("APP_SIGNATURE", getTag()));
                // The database cleanup flag is true only for an initial login with the server
                // reachable, while the document cache cleanup follows isInitialLogin alone.
                eagerCommands.add(new CleanUpDataBaseCommand(Utilities.isReachable(getActivity()) && isInitialLogin));
                eagerCommands.add(new CleanUpDocumentCacheCommand(isInitialLogin));
                eagerCommands.add(new RemoveFilesFromCacheCommand(getContext(), null));
                eagerCommands.add(new LoadEntityMetaDataCommand());
                eagerCommands.add(new LoadAppSettingsCommand(autoLogin));
                eagerCommands.add(new LoadMasksCommand());
                eagerCommands.add(new LoadEntitiesIconsCommand());
                eagerCommands.add(new LoadAttributeMetaDataCommand());
                eagerCommands.add(new LoadRelationMetaDataCommand());
                eagerCommands.add(new LoadUserInformationCommand());
                eagerCommands.add(new LoadEntityCockpitSearchesCommand());
                eagerCommands.add(new ProceedToCockpitCommand());
                eagerCommands.add(new CheckGroupwareConfigCommand());
                eagerCommands.add(new HandleDraftsCommand(true, true)); // add on early stage

                // The eager list is handed over in this order as one chain for the retained
                // fragment; the lazy list follows through appendLazyCommands.
                retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, eagerCommands);

                // Read after the reset above, so on an initial or changed-user login this is
                // false.
                boolean biometricLoginEnabled = PersistenceLogicController.getBoolean(getContext(), "biometric_login_enabled", false);

                List<AbstractCommand> lazyCommands = new ArrayList<>();
                // The device token check is left out in demo mode.
                if (!ConnectionSettings.isDemoMode(getContext())) {
                    lazyCommands.add(new CheckDeviceTokenCommand());
                }

                //only start biometric login from the application when autologin is enabled,
                // biometric is disabled and biometric is available
                if (autoLogin && !biometricLoginEnabled && currentCredentialOption.equals(CredentialOptionsType.WITH) && Utilities.isBiometricAuthenticationAvailable(getContext())) {
                    lazyCommands.add(new AskBiometricAuthenticationCommand());
                }

                lazyCommands.add(new LoadKeyRangesCommand());
                lazyCommands.add(new LoadMyCrmCommand(true));
                lazyCommands.add(new LoadFavoritePksCommand(true));
                // Session recovery is queued only when the same user logs in again on the same
                // server.
                if(!isInitialLogin) {
                    lazyCommands.add(new RecoverSessionCommand(false, true));
                }
                retainedFragment.getCommandLogicController().appendLazyCommands(lazyCommands);
            }
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	
		// Handle login feedback
        if (data instanceof LoginStatus) {
            LoginStatus status = (LoginStatus) data;
            if (status == LoginStatus.LOGIN_FAILED) {
                setViewState(ViewState.CREDENTIALS);
            } else if (status == LoginStatus.LOGIN_UPDATED) {
                ViewState nextViewState = new Version().isDebugVersion() || !ConnectionSettings.isDemoMode(getContext()) ?
                        ViewState.CREDENTIALS : ViewState.DEMO_VERSION;
                setViewState(nextViewState);
            }
        }
		// Handle version check feedback
        else if (data instanceof VersionStatus) {
            VersionStatus status = (VersionStatus) data;
            // Version codes 0 and 1 both show the dialog from the status, tagged with its caller
            // id so onDialogPositiveClick can tell it apart; any other code shows nothing. Either
            // way the form returns, here without the debug-build case used elsewhere.
            if (status.getVersionCode() == 0) {
                ConfirmMessageDialogFragment messageDialog = ConfirmMessageDialogFragment.newInstance(status.getDialogConfigVO());
                messageDialog.show(getActivity().getSupportFragmentManager(), status.getDialogConfigVO().mDialogCallerId);
            } else {
                if (1 == status.getVersionCode()) {
                    ConfirmMessageDialogFragment messageDialog = ConfirmMessageDialogFragment.newInstance(status.getDialogConfigVO());
                    messageDialog.show(getActivity().getSupportFragmentManager(), status.getDialogConfigVO().mDialogCallerId);
                }
            }
            ViewState nextViewState = ConnectionSettings.isDemoMode(getActivity()) ? ViewState.DEMO_VERSION :
                    ViewState.CREDENTIALS;
            setViewState(nextViewState);
		}
		// handle network status messages
        else if(data instanceof NetworkStatus) {
            NetworkStatus status = (NetworkStatus) data;
            // A null NetworkInfo tints the status bar red; any present network info resets it to
            // transparent.
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),
                    status.getNetworkInfo() != null ? R.color.transparent : R.color.color_red_A400_transparent));
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// The tag is the caller id the dialog was shown with.
		String dialogCallerId = dialog.getTag();
		// Version update possible, execute open Play Store activity
		if("OPEN_PLAY_STORE".equals(dialogCallerId)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:Example Publisher"));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher"));
				startActivity(intent);
			}
		} else {
			// resume the suspended command chains
			RetainedFragment retainedLoginFragment =
			(RetainedFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
			CommandLogicController commandLogicController = retainedLoginFragment.getCommandLogicController();
            List<CommandChain> commandChains = commandLogicController.getCommandChains();
			// Any other confirmed dialog resumes every suspended chain held by the login
			// controller.
			for(CommandChain commandChain : commandChains) {
				if(commandChain.isSuspended()) {
					commandChain.resume();
				}
			}
		}
		dialog.dismiss();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Declining drops all command chains held by the controller singleton, not only the login
		// ones.
		dialog.dismiss();
		// dispose command chains after the dialog was declined
		CommandLogicController.getINSTANCE().disposeCommandChains();
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		// Same as the negative button: all chains of the singleton are dropped.
		dialog.dismiss();
		// dispose command chains after the dialog was declined
		CommandLogicController.getINSTANCE().disposeCommandChains();
	}

	/**
	 * CREDENTIALS shows the username, password, auto login switch, login button and settings
	 * button. PROGRESS shows only the progress bar. DEMO_VERSION shows the settings and demo
	 * buttons. The view must exist, since getView is dereferenced directly.
	 */
	public void setViewState(ViewState state) {
    	
    	mViewState = state;
    	
    	getView().findViewById(R.id.inputLayout_Username)
    		.setVisibility(state == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.inputLayout_Password)
            .setVisibility(state == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.switch_autologin)
            .setVisibility(state == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.button_login)
    		.setVisibility(state == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.button_globalsetttings)
    		.setVisibility(state != ViewState.PROGRESS ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.progressBar_login)
    		.setVisibility(state == ViewState.PROGRESS ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.buttonDemoVersion)
    		.setVisibility(state == ViewState.DEMO_VERSION ? View.VISIBLE : View.GONE);
    	
    }

	/**
	 * A static nested class with an explicit fragment field, so dispose can release the fragment
	 * on pause.
	 */
	private static class EditorLoginListener implements TextView.OnEditorActionListener {

		private LoginFragment mFragment;

		public EditorLoginListener(LoginFragment loginFragment) {
			this.mFragment = loginFragment;
		}
		
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			
			// Accepts the login action id, Done, or IME_NULL, which also covers the Enter key.
			// Returning true consumes the action; any other action falls through to default
			// handling.
			if (actionId == R.integer.login || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
				RetainedFragment retainedLoginFragment = (RetainedFragment) mFragment.getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
                mFragment.setViewState(ViewState.PROGRESS);
                mFragment.doLogin(retainedLoginFragment, false);
				Utilities.hideKeyBoardFrom(mFragment.getContext(), textView);
				return true;
			}
			return false;
		}

		public void dispose() {
			mFragment = null;
		}

	};

	/**
	 * Result callback from external activities
	 */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful passcode authentication continues. Passing true lets doLogin skip the
        // FORCE biometric check that led here.
        if (requestCode == StringConstants.PASSCODE_AUTHENTICATE && resultCode == Activity.RESULT_OK) {
            // Try to login after successful biometric validation with force fallback
            Utilities.hideKeyBoardFrom(getContext(), getView());
            RetainedFragment retainedLoginFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
            doLogin(retainedLoginFragment, true);
        }
	}
}
