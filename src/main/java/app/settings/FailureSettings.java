/*
 * Each component's config value is "enabled,resettable,severity". load parses it, setFailure
 * changes it in memory, and saveFailures writes every component back. Severity selects a repair
 * time and a threshold. The failure rates are fixed in code, and failuresTriggered and
 * failuresEnabled are never saved.
 */
package app.settings;

import app.paths.ResourcePaths;

import java.util.StringTokenizer;

/**
 * Holds the failure options for ten fixed components as a lazily created singleton.
 */
public final class FailureSettings extends XmlConfig
{
  /**
   * Index into these parallel arrays is the failureID 0 to 9. The names double as the config
   * element names, and an ID outside that range throws ArrayIndexOutOfBoundsException.
   */
  private String componentNames[] = new String[]
    {"SWServo", "SPServoGear", "TailServo", "TailServoGear", "BeltWearout", "BeltBroken", "DriveGearWearout",  "EngineBroken", "ControllerBroken", "ControllerFSBroken"};
  private int failureRates[] = new int[]
    {20, 40, 20, 40, 40, 20, 40, 5, 4, 5};
  private boolean enabled[] = new boolean[10];
  private boolean resettable[] = new boolean[10];
  private int severities[] = new int[10];

  private boolean failuresTriggered = false;

  private static FailureSettings instance = null;

  private FailureSettings()
  {
    super (ResourcePaths.getApplicationPath() + "FailureSettings.xml");
    load();
  }

  /**
   * The first call constructs the instance, which also reads the file.
   */
  public static FailureSettings getInstance()
  {
    if (instance == null)
      instance = new FailureSettings();
    return instance;
  }


  public final void setFailure (int failureID, boolean enabled, boolean resettable, int severity)
  {
    this.enabled[failureID] = enabled;
    this.resettable[failureID] = resettable;
    severities[failureID] = severity;
  }



  public final boolean isEnabled (int failureID)
  {
    return (enabled[failureID]);
  }

  public final boolean isResettable (int failureID)
  {
    return (resettable[failureID]);
  }

  public final int getSeverity (int failureID)
  {
    return (severities[failureID]);
  }

  /**
   * Severity 0 gives 5, 1 gives 40, 2 gives 200, 3 gives 600, and any other value falls back to 5.
   */
  public final float getRepairTime (int failureID)
  {
    switch (severities[failureID])
    {
      case 0:
       return (5);
      case 1:
        return (40);
      case 2:
        return (200);
      case 3:
        return (600);
    }
    return (5);
  }

  public final String getComponentName (int failureID)
  {
    return (componentNames[failureID]);
  }
  public final float getFailureRate (int failureID)
  {
    return (failureRates[failureID]);
  }

  /**
   * Not ordered by severity: 1 gives 150, 2 gives 50, 3 gives 100, and 0 or any other value gives
   * 0.
   */
  public final float getFailureThreshold (int failureID)
  {
    switch (severities[failureID])
    {
      case 0:
        return (0);
      case 1:
        return (150);
      case 2:
        return (50);
      case 3:
        return (100);
    }
    return (0);
  }

  public final void setFailuresTriggered (boolean flag)
  {
    failuresTriggered = flag;
  }

  public final boolean isFailuresTriggered()
  {
    return (failuresTriggered);
  }

  private void load()
  {
    for (int i = 0; i < 10; i++)
    {
      // Defaults are set before parsing, so a short or malformed value keeps them for the fields
      // not reached. "true,true" is enabled and resettable; the third nextToken throws and
      // severity stays 3. Values are compared exactly, so " true" with a leading space counts as
      // false.
      String elementValue = getString (componentNames[i], false, "false, false,3");
      enabled[i] = false;
      resettable[i] = false;
      severities[i] = 3;
      StringTokenizer stringTokenizer = new StringTokenizer (elementValue, ",");
      try
      {
        elementValue = stringTokenizer.nextToken ();
        if (elementValue.equals ("true"))
          enabled[i] = true;
        elementValue = stringTokenizer.nextToken ();
        if (elementValue.equals ("true"))
          resettable[i] = true;
        elementValue = stringTokenizer.nextToken ();
        severities[i] = Integer.parseInt (elementValue);
      }
      catch (Exception e)
      {
      }
    }
  }

  private boolean failuresEnabled = true;

  public final void setFailuresEnabled (boolean enabled)
  {
    failuresEnabled = enabled;
  }

  public final boolean isFailuresEnabled()
  {
    return (failuresEnabled);
  }

  public final void saveFailures()
  {
    for (int i = 0; i < componentNames.length; i++)
      setValue(componentNames[i], enabled[i]+","+resettable[i]+","+severities[i]);
    save();
  }
}
