/*
 * Hands out one SettingsModel per content kind. Each model is built from its folder and file
 * extension on the first getter call and then reused. The get...List methods return the same
 * cached objects as the short getters, so a refresh through either name is seen by both.
 */
package app.menu;

import app.paths.ResourcePaths;

/**
 * The installed content, one SettingsModel per kind: helicopters (models folder, .obj), airports
 * (environments folder, .xml level files), scenes (.xml), flights (.fly) and utilities (.obj).
 * Each list is read on first use.
 */
public final class ContentLibrary {

	/**
	 * Each field stays null until its getter first runs.
	 */
	private SettingsModel helicopters, airports, scenes, flights, utils;

	public final SettingsModel getHelicopters() {
		if (helicopters == null) helicopters = new SettingsModel(ResourcePaths.getModelsPath(), ".obj");
		return helicopters;
	}

	public final SettingsModel getAirports() {
		if (airports == null) airports = new SettingsModel(ResourcePaths.getEnvironmentsRoot(), ".xml");
		return airports;
	}

	public final SettingsModel getScenes() {
		if (scenes == null) scenes = new SettingsModel(ResourcePaths.getScenesPath(), ".xml");
		return scenes;
	}

	public final SettingsModel getFlights() {
		if (flights == null) flights = new SettingsModel(ResourcePaths.getFlightsPath(), ".fly");
		return flights;
	}

	public final SettingsModel getUtils() {
		if (utils == null) utils = new SettingsModel(ResourcePaths.getUtilsPath(), ".obj");
		return utils;
	}

	/**
	 * The get...List methods are aliases: each returns the same cached object as its short getter.
	 */
	public final SettingsModel getHelicopterList() {
		return getHelicopters();
	}

	public final SettingsModel getAirportList() {
		return getAirports();
	}

	public final SettingsModel getSceneList() {
		return getScenes();
	}

	public final SettingsModel getFlightList() {
		return getFlights();
	}

	public final SettingsModel getUtilityList() {
		return getUtils();
	}
}
