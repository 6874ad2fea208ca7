package de.solsarel.svagautomobil.ui.custom;

/**
 * Lets an activity supply its title text and apply its own title bar.
 */
public interface CustomWindowTitleBar {
	String getCustomTitleBarText();
	void setCustomTitleBar();
}
