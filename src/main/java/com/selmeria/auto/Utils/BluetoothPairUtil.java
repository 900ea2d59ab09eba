/*
 * Calls pairing methods on a BluetoothDevice by reflection, looking them up on a caller-supplied
 * class and invoking them on the device. createBond and cancelPairing return the invoked method's
 * Boolean result and pass reflection exceptions to the caller, while setPin logs any exception and
 * returns true.
 */
package com.selmeria.auto.Utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothPairUtil
{
	// 与设备配对
	static public boolean createBond(Class btClass, BluetoothDevice btDevice)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// getMethod finds only public methods, including inherited ones. A null return value would
		// make the unboxing below throw NullPointerException.
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	static public boolean setPin(Class btClass, BluetoothDevice btDevice,
			String pin)
	{
		try
		{
			// Unlike the other two lookups, getDeclaredMethod searches only methods declared on
			// btClass itself, not inherited ones.
			final Method m = btClass.getDeclaredMethod("setPin",
					byte[].class);
			// The PIN is sent as its bytes in the platform default charset.
			Boolean returnValue = (Boolean) m
					.invoke(btDevice, new Object[] { pin.getBytes() });
			Log.e("returnValue", "" + returnValue);
		}
		catch (SecurityException e)
		{
			Log.i("tag", "--------rrr" + e.getMessage());
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			Log.i("tag", "--------rrr" + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			Log.i("tag", "--------rrr" + e.getMessage());
			e.printStackTrace();
		}
		// The result does not reflect whether the PIN call succeeded; that outcome appears only in
		// the log.
		return true;
	}

	// 取消用户输入
	static public boolean cancelPairing(Class btClass, BluetoothDevice btDevice)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		Method cancelPairingMethod = btClass.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelPairingMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}  

}
