/*
 * Holds the custom push message permission name as a constant, grouped like the platform's
 * Manifest.permission.
 */
package cneb.app;

/**
 * Manifest中自定义权限
 */
public final class Manifest
{
	public final static class permission
	{
		/**
		 * 极光推送权限
		 */
		public static final String JPUSH_MESSAGE="cneb.app.permission.JPUSH_MESSAGE";
	}
	
}
