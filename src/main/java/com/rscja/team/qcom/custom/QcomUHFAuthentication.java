/*
 * Wraps the base UHF reader to return tag authentication replies. A single inventory, or a
 * background read loop, passes each UHFTAGInfo through readAuthenticationTagFromBuffer. When the
 * tag's user field holds a 44-hex-character reply, that method splits it into shortened TID,
 * response and message parts. startInventoryTag spawns an InventoryThread that delivers results to
 * the callback stored by setInventoryCallback, and the loop ends once the base reports that
 * inventory has stopped.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.UHFCSYX.IUHFInventoryCallback;
import com.rscja.custom.UHFCSYX.TagAuthenticationResponseInfo;
import com.rscja.custom.interfaces.IUHFCSYX;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFBase;

public class QcomUHFAuthentication extends RFIDWithUHFBase implements IUHFCSYX
{

	protected QcomUHFAuthentication() throws ConfigurationException
	{
		super();
	}

	@Override
	public synchronized boolean free()
	{
		boolean result = super.free();
		// Only the reference is cleared here; the running loop exits on its own when
		// isInventorying() turns false.
		if (inventoryThread != null)
		{
			inventoryThread = null;
		}
		return result;
	}

	@Override
	public TagAuthenticationResponseInfo inventorySingleTagResponseInfo()
	{
		UHFTAGInfo info = super.inventorySingleTag();
		return readAuthenticationTagFromBuffer(info);
	}

	/**
	 * Null input gives null, and a user field of any length other than 44 gives a result holding
	 * just the tag info. Example: 44 characters split as 0-15 shortened TID, 16-31 response and
	 * 32-43 message, which is 12 characters.
	 */
	public synchronized TagAuthenticationResponseInfo readAuthenticationTagFromBuffer(UHFTAGInfo info)
	{
		if (info == null)
		{
			return null;
		}
		else
		{
			TagAuthenticationResponseInfo result = new TagAuthenticationResponseInfo();

			if (info.getUser() != null && info.getUser().length()==44)
			{

				result.setUhftagInfo(info);
				String userTemp = info.getUser();

				// The raw reply is copied first and then blanked on the tag object itself, so the
				// UHFTAGInfo placed in the result no longer carries it.
				info.setUser("");// 清空user字段
				result.setShortenedTidHex(userTemp.substring(0, 16));
				result.setResponseHex(userTemp.substring(16, 32));
				result.setMessageHex(userTemp.substring(32));
			}
			else
			{
				result.setUhftagInfo(info);
			}

			return result;
		}
	}

	@Override
	public boolean setInventoryMessageMode()
	{
		int byDataSourceSelect = 3;
		int UserAreaLength = 0;
		int UserAreaOffset = 0;
		// Error code 0 means the device accepted the mode; any other code is logged and reported
		// as false.
		int errorCode = getDeviceAPI().UHFSetEPCUserMode((char) byDataSourceSelect, 0, UserAreaLength, UserAreaOffset);
		if (errorCode == 0)
		{
			return true;
		}
		else
		{
			Log.e(logTag, "setInventoryMessageMode() err :" + errorCode);
			return false;
		}
	}

	@Override
	public boolean startInventoryTag()
	{
		boolean result = super.startInventoryTag();
		// The callback must be set before this call: with no callback, or if the base start fails,
		// no thread is started, and an existing thread is never replaced.
		if (result && inventoryCallback != null)
		{
			if (inventoryThread == null)
			{
				inventoryThread = new InventoryThread();
				inventoryThread.start();
			}
		}
		return result;
	}

	@Override
	public synchronized boolean stopInventory()
	{
		boolean result = super.stopInventory();
		if (inventoryThread != null)
		{
			inventoryThread = null;
		}
		return result;
	}

	private InventoryThread inventoryThread = null;

	private boolean enabled = false;
	private String logTag = "UHFCSYX_qcom";
	private IUHFInventoryCallback inventoryCallback;

	class InventoryThread extends Thread
	{
		@Override
		public void run()
		{
			Log.d(logTag, "start InventoryThread!");
			while (isInventorying())
			{
				UHFTAGInfo info = readTagFromBuffer();

				TagAuthenticationResponseInfo result = readAuthenticationTagFromBuffer(info);

				if (result != null)
				{
					if (inventoryCallback != null)
					{
						inventoryCallback.callback(result);
					}
				}
				else
				{
					// A null read means no tag was buffered yet, so the loop sleeps 10 ms instead
					// of spinning.
					try
					{
						Thread.sleep(10);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			Log.d(logTag, "end InventoryThread!");
		}
	}

	private static QcomUHFAuthentication instance = null;

	public static synchronized QcomUHFAuthentication getInstance()
	{
		// On a ConfigurationException the trace is printed and null is returned, so a later call
		// tries construction again.
		if (instance == null)
		{
			synchronized (QcomUHFAuthentication.class)
			{
				if (instance == null)
					try
					{
						instance = new QcomUHFAuthentication();
					} catch (ConfigurationException e)
					{
						e.printStackTrace();
					}
			}
		}
		return instance;
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback)
	{
		this.inventoryCallback = callback;
	}

}
