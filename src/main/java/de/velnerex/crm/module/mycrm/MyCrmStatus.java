package de.velnerex.crm.module.mycrm;

/**
* Status eines MyCrm-Updates, der an die Observer verschickt wird.
*/
public class MyCrmStatus
{
	private boolean mIsUpdateFinished;

	/**
	 * The flag passed in is what isUpdateFinished reports; observers reload only when it is true.
	 */
	public MyCrmStatus(boolean isSuccessful)
	{
		mIsUpdateFinished = isSuccessful;
	}

	public boolean isUpdateFinished()
	{
		return mIsUpdateFinished;
	}
}
