/*
 * Renders a SmartDashboard as a vertical stack of plain TextViews: a title row in 24 sp text, then
 * one row per item. Each call to inflate appends rows, so a second call adds a second copy below
 * the first.
 */
package com.teldalia.smarthome.dynamic;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.smarthome.dynamic.meta.SmartDashboard;

/** The screen built from a dashboard: its title, then one row "name: value" per item. */
public class DynamicLayout extends LinearLayout {

	public DynamicLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void inflate(SmartDashboard dashboard) {
		addRow(dashboard.getTitle()).setTextSize(24);
		// Names and values are read at the same index. This relies on SmartDashboard adding
		// exactly one of each per item.
		for (int i = 0; i < dashboard.getNames().size(); i++) {
			addRow(dashboard.getNames().get(i) + ": " + dashboard.getValues().get(i));
		}
	}

	private TextView addRow(String text) {
		TextView row = new TextView(getContext());
		row.setText(text);
		addView(row);
		return row;
	}
}
