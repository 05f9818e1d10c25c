/*
 * Keeps the plug-in items that register while the activity lives and passes each lifecycle event
 * and activity result to all of them, in the order they registered. Native code creates the items
 * during super.onCreate, so they are already in the list when the first forwarding loop runs.
 */
package net.brineza.plugins;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * The Qt activity of the app, forwarding its lifecycle to every plug-in item created while it
 * runs.
 */
public class PluginActivity extends QtActivity {

	/**
	 * Filled only through addPluginItem and never emptied, so each item stays for the activity's
	 * lifetime.
	 */
	private final List<AbstractPluginItem> m_items = new ArrayList<AbstractPluginItem>();

	void addPluginItem(AbstractPluginItem item) {
		m_items.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, because Qt starts native code, which creates the items, from onCreate.
		Utils.m_qtActivity = this;
		super.onCreate(savedInstanceState);
		// An item created after onCreate has returned never gets onPluginCreate, but it does get
		// every later event.
		for (AbstractPluginItem item : m_items) {
			item.onPluginCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (AbstractPluginItem item : m_items) {
			item.onPluginResume();
		}
	}

	@Override
	protected void onPause() {
		// Items pause and save their state before the base class does, but resume only after it.
		for (AbstractPluginItem item : m_items) {
			item.onPluginPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		for (AbstractPluginItem item : m_items) {
			item.onPluginDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (AbstractPluginItem item : m_items) {
			item.onPluginActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		for (AbstractPluginItem item : m_items) {
			item.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}
}
