/*
 * Builds a POST request that asks the server for markers around a location. Latitude, longitude
 * and radius travel as query parameters, and the payload names a saved search by its key along
 * with how the result fields should be shaped. When the response arrives in the UI, the parsed
 * result is passed to the shared observable before the default handling runs.
 */
package de.velnerex.crm.module.circumSearch.command;

import android.location.Location;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchResultContainerParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.SearchByPlainkeyQueryParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

public class ExecuteCircumSearchCommand extends AbstractRestCommand<CircumSearchResultContainerParcelable, String>
{
	public ExecuteCircumSearchCommand(Location location, int radius, SearchParcelable search)
	{
		super("geo/v1/circum/marker", RestHttpRequestMethod.POST, CircumSearchResultContainerParcelable.class, "");

		mQueryParams.put("lat", String.valueOf(location.getLatitude()));
		mQueryParams.put("lng", String.valueOf(location.getLongitude()));
		// The radius is multiplied by 1000 before it is sent, so a radius of 5 is sent as "5000".
		// Int arithmetic overflows for values above about 2,147,483.
		mQueryParams.put("radius", String.valueOf(radius * 1000));

		ResultConfigParcelable resultConfig = new ResultConfigParcelable();
		resultConfig.fieldType = ResultConfigParcelable.FieldConfigType.RESULT_FIELDS;
		resultConfig.displayNameType = ResultConfigParcelable.FieldConfigType.ID_FIELDS;
		resultConfig.columnInfoType = ResultConfigParcelable.ColumnInfoType.BASIC;

		// The query carries only the search id, so search must be non-null.
		SearchByPlainkeyQueryParcelable query = new SearchByPlainkeyQueryParcelable(search.id);

		mPayload = new QueryContainerParcelable(resultConfig, query);
	}

	@Override
	protected boolean handleResultInUI()
	{
		// The result goes to the application-wide observable first, so observers see it before the
		// base class finishes its own UI handling.
		DefaultObservable.getInstance().handleCircumSearchResult(mResultParcelable);

		return super.handleResultInUI();
	}
}
