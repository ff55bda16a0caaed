/*
 * Forwards each callback value to a Unity scene object. It sends the value as a string to the
 * named object's method through UnitySendMessage.
 */
package com.obsazo.Utils.Callbacks;

import com.obsazo.Utils.ConversionUtils;
import com.unity3d.player.UnityPlayer;

public class UnityCallback extends GenericCallback
{
	final String callbackObjectName;
	final String callbackMethodName;
	
	public UnityCallback(final String callbackObjectName, final String callbackMethodName)
	{
		this.callbackObjectName = callbackObjectName;
		this.callbackMethodName = callbackMethodName;
	}

	@Override
	public Boolean isValid()
	{
		// Valid only when both names are non-null and non-empty, though the constructor accepts
		// any values.
		return callbackObjectName != null && !callbackObjectName.isEmpty() && callbackMethodName != null && !callbackMethodName.isEmpty();
	}
	
	@Override
	public void callBack()
	{
		// The no-argument overload sends an empty string, so the Unity method still receives a
		// parameter.
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, "");
	}

	@Override
	public void callBack(String message)
	{
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, message);
	}
	
	@Override
	public void callBack(Boolean success)
	{
		// A null Boolean goes through String.valueOf(Object), so Unity receives the text "null".
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, String.valueOf(success));
	}
	
	@Override
	public void callBack(Long value)
	{
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, String.valueOf(value));
	}
	
	@Override
	public void callBack(Integer value)
	{
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, String.valueOf(value));
	}
	
	@Override
	public void callBack(Float value)
	{
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, String.valueOf(value));
	}
	
	@Override
	public void callBack(byte value)
	{
		// The byte widens to int, so a byte of -1 arrives as "-1".
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, String.valueOf(value));
	}
	
	@Override
	public void callBack(byte[] bytes)
	{
		// Byte arrays and object arrays are turned into text by ConversionUtils before sending.
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, ConversionUtils.BytesToString(bytes));
	}
	
	@Override
	public void callBack(Object[] data)
	{
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, ConversionUtils.ArrayToString(data));
	}
}
