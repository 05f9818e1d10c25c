package net.brineza.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Base of the plug-in objects that native code creates. Each item registers itself with the
 * activity running when it is created, which forwards its lifecycle to the item.
 */
public abstract class AbstractPluginItem {

	/** Identifies the native object that receives this item's callbacks. */
	protected long m_nativeRef;

	/**
	 * Construct only once a PluginActivity's onCreate has begun; before that getQtActivity gives
	 * null and this line throws NullPointerException.
	 */
	public AbstractPluginItem(long nativeRef) {
		m_nativeRef = nativeRef;
		Utils.getQtActivity().addPluginItem(this);
	}

	protected void log(String message) {
		Log.d(getClass().getSimpleName(), message);
	}

	public abstract void onPluginCreate(Bundle savedInstanceState);

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void onPluginResume();

	public abstract void onPluginPause();

	public abstract void onPluginDestroy();

	public abstract void onPluginActivityResult(int requestCode, int resultCode, Intent data);
}
