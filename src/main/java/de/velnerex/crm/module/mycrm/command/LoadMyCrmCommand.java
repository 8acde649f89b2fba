/*
 * Loads the user's MyCrm tree with a GET request that asks the server to hide invalid entries and
 * filters it to bookmark, search and mask items of the entities available to this client. The
 * boolean given at construction decides how the outcome is reported through the shared observable.
 * In login mode the loaded container and then LOGIN_OK are passed on, and an error reports
 * LOGIN_FAILED. Otherwise a MyCrm update status is raised.
 */
package de.velnerex.crm.module.mycrm.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.MyCrmStatus;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmContainerParcelable;
import de.velnerex.crm.module.session.LoginStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoadMyCrmCommand extends AbstractRestCommand<MyCrmContainerParcelable, String> {
	public static final String MYCRM = "MyCrm";
	/**
	 * Chooses the login or refresh path in every callback below.
	 */
	private boolean mIsLogin;

	public LoadMyCrmCommand(boolean pIsLogin){
		super("mycrm/v1/mycrm", RestHttpRequestMethod.GET, MyCrmContainerParcelable.class, "");
		mQueryParams.put("hideInvalid", "true");
		mIsLogin = pIsLogin;
	}

	@Override
	protected void executeRestRequest() throws IOException {
		Map<String, String> lFilterIdValMap = new HashMap<>();
		// Filter values are pipe-separated, and the same separator is used for the entity list
		// built next.
		lFilterIdValMap.put("types","BOOKMARK|SEARCH|MASK");
		String lActiveEntitiesCSV = "";
		ArrayList<String> lEntities = EntityMetaDataLogicController.availableEntities(mRetainedFragment);
		// Joins entity names without a trailing separator, e.g. ["A","B","C"] gives "A|B|C"; an
		// empty list leaves the filter value "".
		for (int i=0; i < lEntities.size(); i++){
			lActiveEntitiesCSV += lEntities.get(i) + (i == lEntities.size() -1 ?  "" : "|");
		}
		lFilterIdValMap.put("entities", lActiveEntitiesCSV);
		mMatrixParams.put("filter", lFilterIdValMap);
		// The filter must be in the matrix params before the base class sends the request.
		super.executeRestRequest();
	}

	protected void writeToOfflineStorage(String pUrl) {
		// Stores the request URL under the MYCRM key.
		MetaDataLogicController.set(MYCRM, pUrl, true);
	}

	@Override
	protected boolean handleResultInUI() {
		if (mIsLogin){
			// The loaded result is handed over before the login status is set to LOGIN_OK.
			DefaultObservable.getInstance().handleLoginResult(mResultParcelable);
			DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_OK);
		} else {
			DefaultObservable.getInstance().handleMyCrmUpdate(new MyCrmStatus(true));
		}
		return super.handleResultInUI();
	}

	@Override
	public void handleErrorInUI() {
		if (mIsLogin){
			DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
		}
		super.handleErrorInUI();
	}

	@Override
	protected boolean shouldShowProgressIndicator() {
		// No progress indicator is shown in login mode; otherwise the base class decides.
		return  mIsLogin ? false : super.shouldShowProgressIndicator();
	}
}
