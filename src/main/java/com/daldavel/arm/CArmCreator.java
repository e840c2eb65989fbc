/*
 * Holds the licence check's result callback, which receives a verified flag and an error code, and
 * the only store type.
 */
package com.daldavel.arm;

/**
 * Licence ("ARM") check types. The game names only the callback and the store type.
 */
public class CArmCreator
{
	public interface IArmCallback
	{
		void onResult( boolean isVerified, int errorCode );
	}

	public enum EArmType
	{
		Google
	}
}
