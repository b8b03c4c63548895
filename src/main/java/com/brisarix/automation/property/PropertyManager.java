package com.brisarix.automation.property;

import java.util.ResourceBundle;

/**
 * Gives the settings in config.properties on the class path.
 */
public class PropertyManager {

	public static ResourceBundle getResourceBundle() {
		// Throws MissingResourceException when no config bundle is on the class path.
		return ResourceBundle.getBundle("config");
	}

}
