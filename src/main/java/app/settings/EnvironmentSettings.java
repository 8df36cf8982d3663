/*
 * Reads wind and lightness values once from EnvironmentSettings.xml in the application folder when
 * constructed, and exposes them read-only. Missing entries mean no wind or turbulence, a
 * turbulence time constant of 1, lightness 90 and wind active.
 */
package app.settings;

import app.paths.ResourcePaths;

/**
 * Speichert Geschwindigkeit, Richtung und Turbulenz des Windes sowie die Helligkeit.
 */
public final class EnvironmentSettings extends XmlConfig
{
  private float windSpeed, windDirection, turbulentWindSpeed, turbulentTimeConstant;

  private int lightness;

  private boolean windActive;

  public EnvironmentSettings()
  {
    super (ResourcePaths.getApplicationPath() + "EnvironmentSettings.xml");
    windSpeed = getFloat ("WindSpeed", false, 0);
    windDirection = getFloat ("WindDirection", false, 0);
    turbulentWindSpeed = getFloat ("TurbulentWindSpeed", false, 0);
    turbulentTimeConstant = getFloat ("TurbulentTimeConstant", false, 1);
    lightness = getInt ("Lightness", false, 90);
    windActive = getBoolean ("WindActive", true);
  }

  public final float getWindDirection()
  {
    return windDirection;
  }

  public final float getWindSpeed()
  {
    return windSpeed;
  }

  public final float getTurbulentWindSpeed()
  {
    return turbulentWindSpeed;
  }

  public final float getTurbulentTimeConstant()
  {
    return turbulentTimeConstant;
  }

  public final int getLightness()
  {
    return lightness;
  }

  public final boolean isWindActive()
  {
    return windActive;
  }
}
