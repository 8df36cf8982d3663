/*
 * Builds, once per process, a name-keyed set of launchable programs from the subfolders of the
 * plugins path. Each subfolder gives at most one entry, parsed from the first XML file found in
 * it. An entry holds a name and four menu labels, plus a base parameter list and German, French
 * and Czech lists for each of Win, Linux and Mac that has a start command. Missing translations
 * fall back to the base label or list. The private constructor does the disk scan, so the first
 * getInstance call pays for it and later calls return the same instance.
 */
package app.launcher;

import app.paths.ResourcePaths;
import app.settings.Config;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

public final class ProgramRegistry
{
    /**
     * Maps entry name to ProgramEntry; a later folder with the same name replaces the earlier one,
     * and entries left with the fallback name "no Name" collide the same way.
     */
    private HashMap entries;

    
    private static ProgramRegistry instance = null;

    
    public static ProgramRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new ProgramRegistry();
        }
        
        return instance;
    }
    

    /**
     * Returns the map's values view, which reflects the map rather than a snapshot of it.
     */
    public final Collection getEntries()
    {
        return this.entries.values();
    }

    
    private ProgramRegistry()
    {
        // Create HashMap...
        this.entries = new HashMap();

        // Load all entries from "plugins"-folder...
        this.loadEntries();
    }

    
    private void loadEntries()
    {
        File pluginsFolder = new File(ResourcePaths.getPluginsPath());
        
        // Reads all folders...
        File[] folders = pluginsFolder.listFiles();
        
        // Reads the first xml-file in each folder and creates an entry!
        if(folders != null)
        {
            // listFiles gives null when the path cannot be listed as a folder, and then no entries
            // are loaded.
            for ( int i = 0; i < folders.length; i++)
            {
                File currentFolder = folders[i];
            
                // Plain files lying directly in the plugins folder are skipped; only subfolders
                // can become entries.
                if (currentFolder!= null && currentFolder.isDirectory())
                {
                    ProgramEntry entry = this.readEntry(currentFolder);

                    if (entry != null) 
                    {
                        this.entries.put(entry.name, entry);
                    }
                }
            }
        }
    }

    
    /**
     * Returns null when the folder cannot be listed or holds no name ending in ".xml", a check
     * that is case-sensitive. "First" follows listFiles order, which is not guaranteed to be
     * sorted, so a folder with two XML files may give either one.
     */
    private ProgramEntry readEntry(File folder)
    {
        // Get all files in current folder...
        File[] folderFiles = folder.listFiles();
                
        // Reads first xml containing entry configuration data...
        if(folderFiles != null)
        {
            for(int f = 0; f < folderFiles.length; f++)
            {
                // Get current file...
                File currentFile = folderFiles[f];

                // Found first xml-file?
                if (currentFile.getName().endsWith(".xml"))
                {
                    // Parse configuration file!
                    Config settings = new Config(currentFile.getAbsolutePath());
                    ProgramEntry entry = new ProgramEntry();
                
                    entry.directory = ResourcePaths.getParentDirectory(currentFile.getAbsolutePath());
                    entry.name = settings.getString("Name", false, "no Name");
                
                    // Read menu entries (for different languages) if available...
                    entry.menuEntries = new String[4];
                    // Index 0 holds the default label, and indexes 1 to 3 hold German, French and
                    // Czech, each falling back to index 0.
                    entry.menuEntries[0] = settings.getString("MenuEntry");
                    entry.menuEntries[1] = settings.getString("GermanMenuEntry", false, entry.menuEntries[0]);
                    entry.menuEntries[2] = settings.getString("FrenchMenuEntry", false, entry.menuEntries[0]);
                    entry.menuEntries[3] = settings.getString("CzechMenuEntry", false, entry.menuEntries[0]);
                
                    // Read optional commands for starting the program...
                    entry.winCommand = settings.getCommand("WinCommand");
                    entry.linuxCommand = settings.getCommand("LinuxCommand");
                    entry.macCommand = settings.getCommand("MacCommand");

                    // Load parameters for windows games...
                    if (entry.winCommand != null)
                    {
                        // Parameters are read only for a platform whose command is present; the
                        // length checks below rely on getStringArray returning an array, possibly
                        // empty.
                        entry.winParameters = settings.getStringArray("WinParameter");
                        entry.germanWinParameters = settings.getStringArray("GermanWinParameter");

                        // An empty localized list falls back by sharing the base array object;
                        // with no GermanWinParameter, both fields point to one array, so a change
                        // to one shows in the other.
                        if (entry.germanWinParameters.length == 0)
                        {
                            entry.germanWinParameters = entry.winParameters;
                        }

                        entry.frenchWinParameters = settings.getStringArray("FrenchWinParameter");

                        if (entry.frenchWinParameters.length == 0)
                        {
                            entry.frenchWinParameters = entry.winParameters;
                        }

                        entry.czechWinParameters = settings.getStringArray("CzechWinParameter");

                        if (entry.czechWinParameters.length == 0)
                        {
                            entry.czechWinParameters = entry.winParameters;
                        }
                    }

                    // Load parameters for linux games...
                    if (entry.linuxCommand != null)
                    {
                        entry.linuxParameters = settings.getStringArray("LinuxParameter");
                        entry.germanLinuxParameters = settings.getStringArray("GermanLinuxParameter");

                        if (entry.germanLinuxParameters.length == 0)
                        {
                            entry.germanLinuxParameters = entry.linuxParameters; 
                        }

                        entry.frenchLinuxParameters = settings.getStringArray("FrenchLinuxParameter");

                        if (entry.frenchLinuxParameters.length == 0)
                        {
                            entry.frenchLinuxParameters = entry.linuxParameters;
                        }

                        entry.czechLinuxParameters = settings.getStringArray("CzechLinuxParameter");

                        if (entry.czechLinuxParameters.length == 0)
                        {
                            entry.czechLinuxParameters = entry.linuxParameters;
                        }
                    }

                    // Load parameters for mac games...
                    if (entry.macCommand != null)
                    {
                        entry.macParameters = settings.getStringArray("MacParameter");
                        entry.germanMacParameters = settings.getStringArray("GermanMacParameter");

                        if (entry.germanMacParameters.length == 0)
                        {
                            entry.germanMacParameters = entry.macParameters;
                        }

                        entry.frenchMacParameters = settings.getStringArray("FrenchMacParameter");

                        if (entry.frenchMacParameters.length == 0)
                        {
                            entry.frenchMacParameters = entry.macParameters;
                        }

                        entry.czechMacParameters = settings.getStringArray("CzechMacParameter");

                        if (entry.czechMacParameters.length == 0)
                        {
                            entry.czechMacParameters = entry.macParameters;
                        }
                    }

                    // Returns on the first XML file found, so other files in the folder are never
                    // read.
                    return entry;
                }
            }
        }
        
        return null;
    }
}
