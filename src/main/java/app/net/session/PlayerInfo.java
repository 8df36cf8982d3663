/*
 * Holds one player's identity, network address and helicopter model, and converts it to and from
 * PlayerAndHelicopterDescriptionMessage. An incoming helicopter path may carry an "&..."
 * appearance part before its extension. setHelicopterPath splits that part into pathSuffix and
 * keeps the plain path, and toMessage puts it back. The display name is always rebuilt from the
 * plain path by updateDisplayName.
 */
package app.net.session;

import Messages.PlayerAndHelicopterDescriptionMessage;

import java.net.InetAddress;

/**
 * This class contains all major data related to the player
 * 
 */
public final class PlayerInfo
{

    private short id;
    private String displayName;
    /**
     * helicopterPath never holds the "&..." part; that part is kept separately in pathSuffix,
     * which is empty when there is none.
     */
    private String helicopterPath, playerName, osName, pathSuffix;
    private InetAddress inetAddress;
    private int port;

    /**
     * Starts with no helicopter, so displayName and helicopterPath are null and pathSuffix is
     * empty.
     */
    public PlayerInfo(short id, String playerName, InetAddress inetAddress, int port, String osName)
    {
        this.id = id;
        this.playerName = playerName;
        this.inetAddress = inetAddress;
        this.port = port;
        this.osName = osName;
        this.pathSuffix = "";
        this.displayName = this.helicopterPath = null;
    }

    public PlayerInfo(PlayerAndHelicopterDescriptionMessage message)
    {
        this(message.id, message.playerName, message.inetAddress, message.port, message.osName);
        // Goes through setHelicopterPath so an incoming path is split and the display name is set.
        this.setHelicopterPath(message.helicopterPath);
    }

    /**
     * Example: "models/heli&red.xml" stores "models/heli.xml" as the path and "&red" as the
     * suffix. A null path leaves the previous pathSuffix unchanged.
     */
    public final void setHelicopterPath(String helicopterPath)
    {
        if (helicopterPath == null)
        {
            this.helicopterPath = null;
        }
        else
        {
            int marker = helicopterPath.indexOf("&");
            if (marker >= 0)
            {
                // The last dot is taken as the start of the extension, so the suffix runs from "&"
                // up to that dot.
                int dotPos = helicopterPath.lastIndexOf(".");
                this.helicopterPath = helicopterPath.substring(0, marker) +
                    helicopterPath.substring(dotPos, helicopterPath.length());
                this.pathSuffix = helicopterPath.substring(marker, dotPos);
            }
            else
            {
                this.helicopterPath = helicopterPath;
                this.pathSuffix = "";
            }
        }

        // The display name is always rebuilt without the loading prefix.
        this.updateDisplayName(false);
    }

    /**
     * If the name cannot be resolved, the previous address is kept and a message is printed.
     */
    public final void setInetAddressByName(String name)
    {
        try
        {
            this.inetAddress = InetAddress.getByName(name);
        }
        catch (Exception e)
        {
            System.out.println("Can't transform address string " + name);
        }

    }

    public final void setId(short id)
    {
        this.id = id;
    }

    /**
     * Reverses the split: "models/heli.xml" with suffix "&red" gives "models/heli&red.xml"; a path
     * without a dot gives null.
     */
    private String insertPathSuffix(String path)
    {
        int dotPos = path.lastIndexOf(".");
        if (dotPos >= 0)
        {
            return path.substring(0, dotPos) +
                this.pathSuffix + path.substring(dotPos, path.length());
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates a PlayerAndHelicopterDescriptionMessage whose OS name
     * ends with the given suffix.
     * @param suffix Appended to the local OS name
     * @return Created object
     */
    public final PlayerAndHelicopterDescriptionMessage toMessage(String suffix)
    {
        PlayerAndHelicopterDescriptionMessage message = new PlayerAndHelicopterDescriptionMessage();
        message.id = this.id;
        message.helicopterPath = this.helicopterPath;
        // The suffix is put back only when one exists, so a path without an appearance is sent
        // unchanged.
        if (message.helicopterPath != null && pathSuffix.length() > 0)
        {
            message.helicopterPath = this.insertPathSuffix(this.helicopterPath);
        }

        message.playerName = this.playerName;
        message.inetAddress = this.inetAddress;
        message.port = this.port;
        // Sends the local OS name joined to the caller's suffix with "::".
        message.osName = System.getProperty("os.name") + "::" + suffix;
        message.password = LicenseChecker.getInstance().getPassword();

        // Both toMessage methods write the same three fixed values.
        message.version = 4;
        message.subversion = 2;
        message.revision = -1254;
        return message;
    }

    /**
     * Creates a PlayerAndHelicopterDescriptionMessage whose OS name
     * ends with this player's stored OS name.
     * @return Created object
     */
    public final PlayerAndHelicopterDescriptionMessage toMessage()
    {
        PlayerAndHelicopterDescriptionMessage message = new PlayerAndHelicopterDescriptionMessage();
        message.id = this.id;
        message.helicopterPath = this.helicopterPath;
        if (message.helicopterPath != null && pathSuffix.length() > 0)
        {
            message.helicopterPath = this.insertPathSuffix(this.helicopterPath);
        }

        message.playerName = this.playerName;
        message.inetAddress = this.inetAddress;
        message.port = this.port;
        message.osName = System.getProperty("os.name") + "::" + this.osName;

        message.password = LicenseChecker.getInstance().getPassword();

        message.version = 4;
        message.subversion = 2;
        message.revision = -1254;
        return message;
    }

    /**
     * Example: "models/heli.xml" gives "heli", or "Loading heli" when loading is true.
     */
    private void updateDisplayName(boolean loading)
    {
        if (helicopterPath != null)
        {
            displayName = helicopterPath.substring(helicopterPath.lastIndexOf("/") + 1);
            displayName = displayName.substring(0, displayName.lastIndexOf("."));
            if (loading)
                displayName = "Loading " + displayName;
        }
        else
        {
            helicopterPath = null;
            displayName = null;
        }
    }

    /**
     * Updates the display name from the helicopter path, marked as loading if requested
     */
    public final void setLoading(boolean loading)
    {
        this.updateDisplayName(loading);
    }

    public final short getId()
    {
        return this.id;
    }

    public final String getDisplayName()
    {
        return this.displayName;
    }

    public final String getHelicopterPath()
    {
        return this.helicopterPath;
    }

    public final String getPlayerName()
    {
        return this.playerName;
    }

    public final InetAddress getInetAddress()
    {
        return this.inetAddress;
    }

    public final String getOsName()
    {
        return this.osName;
    }

    public final int getPort()
    {
        return this.port;
    }

    /**
     * Sets the model's appearance, the "&..." suffix split off the helicopter path
     */
    public final void setAppearance(String pathSuffix)
    {
        this.pathSuffix = pathSuffix;
    }

    /**
     * Returns the model's appearance, the "&..." suffix split off the helicopter path
     */
    public final String getAppearance()
    {
        return this.pathSuffix;
    }

}
