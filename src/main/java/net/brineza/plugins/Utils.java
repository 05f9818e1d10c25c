package net.brineza.plugins;

public class Utils {

	/** Set by PluginActivity when it is created, so items always reach the current activity. */
	static PluginActivity m_qtActivity;

	/**
	 * Gives null until the first PluginActivity.onCreate, then the most recently created activity.
	 */
	public static PluginActivity getQtActivity() {
		return m_qtActivity;
	}
}
