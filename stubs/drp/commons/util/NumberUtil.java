/*
 * Stand-in for the outside library drp.commons.util, which no registry serves: only the member
 * that this project calls.
 */
package drp.commons.util;

public class NumberUtil {

	/**
	 * The whole number that the text holds, or 0 when it holds none.
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
