/*
 * Exposes the application's custom permission name as a compile-time string constant.
 */
package com.calbezo;

public final class Manifest {
	public static final class permission {
		/**
		 * Prefixed with the same package name as BuildConfig.APPLICATION_ID.
		 */
		public static final String C2D_MESSAGE = "com.kiloo.teslatubes.permission.C2D_MESSAGE";
	}
}
