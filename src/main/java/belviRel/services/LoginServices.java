/*
 * Holds the signed-in user's key and name in static fields for the whole process; LoginActivity
 * sets both through SetLogin after login, and the screens read GetNBBM, treating null or empty as
 * not logged in.
 */
package belviRel.services;

/**
 * 登录状态：当前登录用户的内码(YHNM)和姓名(YHXM)，未登录时为null。
 */
public class LoginServices {
	private static String NBBM = null;
	private static String YHXM = null;

	public static String GetNBBM() {
		return NBBM;
	}

	public static String GetYHXM() {
		return YHXM;
	}

	public static void SetLogin(String nbbm, String yhxm) {
		NBBM = nbbm;
		YHXM = yhxm;
	}
}
