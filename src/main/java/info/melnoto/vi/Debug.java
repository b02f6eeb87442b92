/*
 * Holds one constant flag, set to false, for gating debug-only behavior.
 */
package info.melnoto.vi;

public final class Debug {

	private Debug(){}
	
	public static final boolean DEBUG = false;
}
