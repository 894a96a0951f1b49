/*
 * Lists three display units, each with a label read from string resources and a default number of
 * decimals, and formats values for them through a shared NumberFormat cache indexed by decimal
 * count.
 */
package com.renlario.juicebox;

import app.resources.strings.StringResources;

import java.math.RoundingMode;
import java.text.NumberFormat;

public enum DisplayUnit {
	
	
		/**
		 * Labels are read when the enum class initializes, so BaseJuiceBoxApp must already have an
		 * instance before any DisplayUnit is first used.
		 */
		MILES(BaseJuiceBoxApp.getInstance().getResources().getString(StringResources.unit_miles), 0),
		KWH(BaseJuiceBoxApp.getInstance().getResources().getString(StringResources.capacity_metric), 0),
		PCT(BaseJuiceBoxApp.getInstance().getResources().getString(StringResources.energy_unit_percent), 0)
	;

	/**
	 * Only 0 and 1 decimals are cached; any other count builds a new formatter on each call.
	 */
	private static NumberFormat[] formatters = { null, null }; // cached formatters, indexed by number of decimals

	private final String label;
	private final int decimals;

	DisplayUnit(String label, int decimals) {
		this.label = label;
		this.decimals = decimals;
	}

	public String getLabel() { return label; }

	public String formatValue(double value) {
		return getFormatter(decimals).format(value);
	}

	private static NumberFormat getFormatter(int decimals) {
		if (decimals < formatters.length && formatters[decimals] != null) {
			return formatters[decimals];
		}
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Half-even rounding without grouping: with 0 decimals 2.5 gives 2, 3.5 gives 4, and 12345
		// stays 12345.
		nf.setRoundingMode(RoundingMode.HALF_EVEN);
		nf.setMaximumFractionDigits(decimals);
		nf.setMinimumFractionDigits(0);
		nf.setGroupingUsed(false);

		if (decimals < formatters.length) {
			formatters[decimals] = nf;
		}
		return nf;
	}
	
	public String formatValue(double val, int decimalOverride) {
		return getFormatter(decimalOverride).format(val);
	}
}
