/*
 * Exposes the same C2D_MESSAGE permission string as a constant for this package.
 */
package com.daldavel.hub;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common.permission.C2D_MESSAGE";
	}
}
