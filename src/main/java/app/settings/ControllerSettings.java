/*
 * Reads and writes controller settings through the XmlConfig getters and setters. These cover axis
 * inversion flags, mode flags, numbered button names with matching inversion flags, a keyboard map
 * from key codes to channel indices, and analog button mappings. load fills cached fields, and the
 * getters return those cached values. The set and save methods only write config values, so the
 * cached fields change on the next load. Servo scale and offset values are stored under keys built
 * from the stick name.
 */
package app.settings;

import app.channels.ChannelEntry;
import app.channels.ChannelIndexRegistry;
import app.input.ButtonMapping;
import app.input.ControllerSet;
import app.stick.calibration.AxisChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Speichert Mappings und Einstellungen der Controllerzuweisungen.
 */
public final class ControllerSettings extends XmlConfig
{
  private boolean invertPitch;
  private boolean invertRoll;
  private boolean invertNick;
  private boolean invertYaw;
  /**
   * Falls back to the value of invertPitch when the config has no InvertThrust entry.
   */
  private boolean invertThrust;
  
  /**
   * Parallel to buttonNames and always the same length after load.
   */
  private boolean invertButtons[];
  
  private String buttonNames[];
  
  /**
   * Maps Integer key codes to Integer channel indices from ChannelIndexRegistry.
   */
  private HashMap keyMap;
  
  private Vector analogButtons;
  
  private boolean useFiveChannels;
  
  private boolean ignorePitchThrust;
  
  private boolean ignoreExpoDualRate;
  
  public ControllerSettings (String name, boolean readIn)
  {
    super (name);
    if (readIn)
      load ();
  }
  
  public final void load ()
  {
    invertPitch = getBoolean ("InvertPitch", false);
    invertRoll  = getBoolean ("InvertRoll", false);
    invertNick  = getBoolean ("InvertNick", false);
    invertYaw   = getBoolean ("InvertYaw", false);
    invertThrust = getBoolean ("InvertThrust", invertPitch);
    useFiveChannels = getBoolean ("UseFiveChannels", false);
    ignorePitchThrust = getBoolean ("IgnorePitchThrust", false);    
    ignoreExpoDualRate = getBoolean ("IgnoreExpoDualRate", false);    
  
    
    String name;
    int n = 1;
    
    Vector buttons = new Vector ();
    // Reads Button1, Button2 and so on until the first missing or empty entry, so a gap in the
    // numbering ends the list.
    while (!(name = getString ("Button" + n, false, "")).equals (""))
    {    
      buttons.add (name);
      n++;
    } 
    
    int inverted;
    Vector invertedBtns = new Vector ();
    n = 1;
    // The loop ends at the first negative flag; a positive flag means inverted and zero means not
    // inverted.
    while ((inverted = getBooleanFlag ("InvertButton" + n)) >= 0)
    {
      if (inverted > 0)
        invertedBtns.add (Boolean.valueOf (true));
      else
        invertedBtns.add (Boolean.valueOf (false));
      n++;
    }
    
    int buttonSize = buttons.size ();    
    int invertedBtnsSize = invertedBtns.size ();
    // Only as many buttons as both lists cover are kept. Five names with three flags give three
    // buttons, and three names with five flags also give three, because the copy loop uses the
    // name count.
    if (buttonSize != invertedBtnsSize)
    {
      System.out.println ("Unequal situation in config");
      if (buttonSize > invertedBtnsSize)
        buttonSize = invertedBtnsSize;
    }
    
    buttonNames = new String[buttonSize];
    invertButtons = new boolean[buttonSize];
    for (int i = 0; i < buttonSize; i++)
    {
      buttonNames[i] = (String) buttons.get (i);
      invertButtons[i] = ((Boolean) invertedBtns.get (i)).booleanValue (); 
    }
    loadKeyboard ("Keyboard");
    loadAnalogButtons ();
  }

  /**
   * Parses "keyCode,channelName" pairs separated by ";". Pairs whose channel name is not
   * registered are dropped. A token without a comma or with a non-numeric key code throws.
   */
  private void loadKeyboard (String nodeName)
  {
    String nodeValue = getString (nodeName, true, "");    
    StringTokenizer tokenizer = new StringTokenizer (nodeValue, ";");
    int index;
    keyMap = new HashMap ();
    while (tokenizer.hasMoreTokens ())
    {
      nodeValue = tokenizer.nextToken ();
      String key = nodeValue.substring (0, nodeValue.indexOf (",")).trim ();
      String channelKey = nodeValue.substring (nodeValue.indexOf (",") + 1).trim ();
      int keyCode = Integer.parseInt (key);
      index = ChannelIndexRegistry.getInstance ().indexOf (channelKey);
      if (index >= 0)
        keyMap.put (Integer.valueOf (keyCode), Integer.valueOf (index));
    }
  }
  
  /**
   * Tokens that ButtonMapping.parse rejects are skipped instead of stored.
   */
  private void loadAnalogButtons ()
  {
    analogButtons = new Vector ();    
    String nodeValue = getString ("AnalogButton", false, "");
    StringTokenizer tokenizer = new StringTokenizer (nodeValue, ";");
    String item;
    ButtonMapping mapping;
    while (tokenizer.hasMoreTokens ())
    {
      item = tokenizer.nextToken ();
      mapping = new ButtonMapping ();
      if (mapping.parse (item))
        analogButtons.add (mapping);
    }
  }
  
  /**
   * Copies only as many names as both arrays hold; slots past buttonNames.length keep their old
   * contents.
   */
  public final void copyButtonNames (String names[])
  {
    for (int i = 0; i < names.length; i++)
    {
      if (i < buttonNames.length)
        names[i] = buttonNames[i];
    }
  }

  public final boolean isInvertYaw ()
  {
    return invertYaw;
  }

  public final boolean isInvertThrust ()
  {
    return invertThrust;
  }

  public final boolean isInvertNick ()
  {
    return invertNick;
  }

  public final boolean isInvertPitch ()
  {
    return invertPitch;
  }

  public final boolean isInvertRoll ()
  {
    return invertRoll;
  }
  
  public final void copyInvertButtons (boolean state[])
  {
    for (int i = 0; i < state.length; i++)
    {
      if (i < invertButtons.length)
        state[i] = invertButtons[i];
    }
  }

  public final HashMap getKeyMap ()
  {
    return keyMap;
  }

  public final Vector getAnalogButtons ()
  {
    return analogButtons;
  }
   
  /**
   * The element holds a stick name, which is looked up among the sticks in controllerSet. An
   * unknown name falls back to stick 0, with a message printed only when the name is non-empty.
   * Scales default to 0.01 and the offset to 0. Because the keys use the stick name, axes mapped
   * to the same stick share these values.
   */
  private AxisChannel loadServo (String elementName, ControllerSet controllerSet)
  {
    String stickName = getString (elementName, false, ""); 
    int usbIndex = -1;
    for (int i = 0; i < controllerSet.getStickCount (); i++)
    {
      if (controllerSet.getStickName (i).equals (stickName))
      {
        usbIndex = i;
        break;
      }
    }
    if (usbIndex == -1)
    {
      usbIndex = 0;
      if (!stickName.equalsIgnoreCase (""))
        System.out.println ("Could not find stick " + stickName);
    }

    AxisChannel axisChannel = new AxisChannel (stickName, usbIndex);
    axisChannel.setUpperScale (getFloat ("ServoPlus" + stickName, false, 0.01f));
    axisChannel.setLowerScale (getFloat ("ServoMinus" + stickName, false, 0.01f));
    axisChannel.setReference (getFloat ("Offset" + stickName, false, 0.0f));
    
    return (axisChannel);    
  }

  public final AxisChannel loadPitchServo (ControllerSet controllerSet)
  {
    return (loadServo ("Pitch", controllerSet));
  }

  /**
   * Stores the device name under the element itself and the flag under "Invert" plus the element
   * name, matching the keys load reads.
   */
  public final void setInvert (String elementName, String deviceName, boolean inverted)
  {
    setValue (elementName, deviceName);
    if (inverted)
      setValue ("Invert" + elementName, "true");
    else
      setValue ("Invert" + elementName, "false");
  }
   
  public final AxisChannel loadRollServo (ControllerSet controllerSet)
  {
    return (loadServo ("Roll", controllerSet));
  }

  public final AxisChannel loadNickServo (ControllerSet controllerSet)
  {
    return (loadServo ("Nick", controllerSet));
  }

  public final AxisChannel loadYawServo (ControllerSet controllerSet)
  {
    return (loadServo ("Yaw", controllerSet));
  }

  /**
   * Uses the Pitch element when the config has no Thrust child.
   */
  public final AxisChannel loadThrustServo (ControllerSet controllerSet)
  {
    if (root.getChild ("Thrust") == null)
      return (loadServo ("Pitch", controllerSet));
    return (loadServo ("Thrust", controllerSet));
  }

  /**
   * Keys come from the channel name, so they match what loadServo reads for the same stick.
   */
  public final void saveServo (AxisChannel axisChannel)
  {
    String channelName = axisChannel.getName ();
    setValue ("ServoPlus" + channelName, axisChannel.getUpperScale () + "");
    setValue ("ServoMinus" + channelName, axisChannel.getLowerScale () + "");
    setValue ("Offset" + channelName, axisChannel.getReference () + "");
  }

  /**
   * Writes the inverse of loadKeyboard's format. A mapping whose index lies outside the registry
   * writes nothing but still adds its ";", and StringTokenizer skips the empty token this leaves.
   */
  public final void saveKeyboard (HashMap keyBoard)
  {
    String value = "";
    Integer key;
    int size = keyBoard.size ();
    for (Iterator iter = keyBoard.keySet ().iterator (); iter.hasNext ();)
    {
      key = (Integer) iter.next ();
      int keyCode = key.intValue ();
      if (((Integer) keyBoard.get (key)).intValue () < ChannelIndexRegistry.getInstance ().getEntries ().size ())
      {
        value += keyCode + "," + 
           ((ChannelEntry) ChannelIndexRegistry.getInstance ().getEntries ().get 
             (((Integer) keyBoard.get (Integer.valueOf (keyCode))).intValue ())).getName ();
      }
      size--;
      if (size > 0)
        value += ";";
    }
    setValue ("Keyboard", value);
  }

  public final void saveAnalogButtons (Vector analogButtons)
  {
    String nodeValue = "";
    int size = analogButtons.size ();    
    for (int i = 0; i < size; i++)
    {
      nodeValue += ((ButtonMapping) analogButtons.get (i)).toConfigString ();
      if (i < size - 1)
        nodeValue += ";";
    }
    setValue ("AnalogButton", nodeValue);
  }

  /**
   * Indices are expected to start at 1, because load stops at the first missing number.
   */
  public final void setButton (int index, String text)
  {
    setValue ("Button" + index, text);    
  }
  
  public final void setInvertButton (int index, boolean state)
  {
    if (state)
      setValue ("InvertButton" + index, "true");
    else
      setValue ("InvertButton" + index, "false");
  }

  public final boolean isUseFiveChannels ()
  {
    return useFiveChannels;
  }

  public final boolean isIgnorePitchThrust ()
  {
    return ignorePitchThrust;
  }

  public final boolean isIgnoreExpoDualRate ()
  {
    return ignoreExpoDualRate;
  }

}
