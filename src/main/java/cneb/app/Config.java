/*
 * Holds one global debug toast switch, which stays false until code sets it.
 */
package cneb.app;

public class Config {
	/** 是否开启debug日志 */
	public static boolean isOpenDebugToastLog;
}
