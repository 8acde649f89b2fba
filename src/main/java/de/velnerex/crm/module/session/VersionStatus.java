/*
 * Holds a version code, meant to be VERSION_DEMO or VERSION_UPDATE, with its dialog configuration;
 * both are set once in the constructor and only read afterwards.
 */
package de.velnerex.crm.module.session;

import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class VersionStatus
{
	public static final int VERSION_DEMO = 0;
	public static final int VERSION_UPDATE = 1;

	private int mCode;
	private DialogConfigurationVO mVo;

	public VersionStatus(int code, DialogConfigurationVO vo)
	{
		mCode = code;
		mVo = vo;
	}

	public int getVersionCode()
	{
		return mCode;
	}

	public DialogConfigurationVO getDialogConfigVO()
	{
		return mVo;
	}
}
