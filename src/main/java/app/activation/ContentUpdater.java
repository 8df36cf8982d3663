/*
 * Downloads one named content package as a zip archive and unpacks it into the local folder for
 * one of five content kinds. Whatever was installed under that name is first renamed to a "_back"
 * copy, so a failed update can be rolled back. The constructor fixes the install folder and server
 * base from updateMode. updateContent then clears stale backups, makes new ones, streams and
 * extracts the archive entry by entry through extractEntry, and finally deletes the backups. In
 * mode 1 every step is applied to the same name in four sibling folders: SkyBox, SkyBox1024,
 * SkyBoxHD and Scene3D.
 */
package app.activation;

import app.paths.ResourcePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ContentUpdater
{
  // 0 = helicopters, 1 = airports, 2 = scenes, 3 = flights, 4 = utilities
  private int updateMode;

  /**
   * Root folder that content names are resolved against; chosen once by updateMode in the
   * constructor and not changed afterwards.
   */
  private String installPath;

  /**
   * Base address for downloads; the archive for a name is fetched from this plus the name, a
   * slash, the name's last path segment and ".zip".
   */
  private String serverUrl;

  /**
   * Receives progress lines with false as the second argument and failure lines with true.
   */
  private UpdateDialog logger;

  /**
   * Static, so one copy buffer is shared by every instance and reused for every extracted entry.
   */
  private static final byte[] buffer = new byte[65535];  

  /**
   * Mode 0 and any value outside 1 to 4 keep the helicopter folder and the models server folder
   * set first.
   */
  public ContentUpdater (UpdateDialog dialog, int updateMode)
  {
    this.updateMode = updateMode;    
    logger = dialog;
    installPath = ResourcePaths.getModelsPath() + "/helicopter/";
    if (updateMode == 1)    
      installPath = ResourcePaths.getTempPath();    
    else if (updateMode == 2)    
      installPath = ResourcePaths.getScenesPath();    
    else if (updateMode == 3)        
      installPath = ResourcePaths.getFlightsPath();    
    else if (updateMode == 4)            
      installPath = ResourcePaths.getUtilsPath();
    logger.appendLog ("Set path to " + installPath, false); 
           
    serverUrl = "http://www.content-host.example/models/";
    if (updateMode == 1)    
      serverUrl = "http://www.content-host.example/airports/";
    else if (updateMode == 2)    
      serverUrl = "http://www.content-host.example/scenes/";
    else if (updateMode == 3)        
      serverUrl = "http://www.content-host.example/flights/";
    else if (updateMode == 4)            
      serverUrl = "http://www.content-host.example/utils/";      
  }
  
  /**
   * Undoes the backup step; in mode 1 the same name is restored in each of the four scenery
   * folders, otherwise only the single entry.
   */
  private void restoreAll (String name)
  {
    if (updateMode == 1)
    {
      restoreBackup ("SkyBox/" + name);
      restoreBackup ("SkyBox1024/" + name);
      restoreBackup ("SkyBoxHD/" + name);
      restoreBackup ("Scene3D/" + name);
      return;
    }
    restoreBackup (name);
  }
  
  /**
   * Does nothing when no name_back exists. Otherwise any new or partial content at name is deleted
   * first, so the backup can be renamed into its place.
   */
  private void restoreBackup (String name)
  {
    File file = new File (installPath + "/" + name);
    File fileBack = new File (installPath + "/" + name + "_back");
    if (fileBack.exists ())
    {
      if (file.exists ())
        deleteRecursive (file);
      fileBack.renameTo (new File (installPath + "/" + name));          
    }
  }
    
  /**
   * Depth-first: children are removed before their directory, because File.delete only removes
   * empty directories.
   */
  private void deleteRecursive (File file)
  {
    if (file.exists ())
    {
      logger.appendLog ("Deleting " + file.getAbsolutePath (), false);
      if (file.isDirectory ())
      {
        File[] files = file.listFiles ();
        for (int i = 0; i < files.length; i++)
          deleteRecursive (files[i]);
      }
      file.delete ();
    }
  }
  
  /**
   * Removes name_back copies left by earlier runs. The result only tells whether an exception
   * escaped; a failed File.delete just returns false and is not counted.
   */
  private boolean deleteBackups (String name)
  {
    try
    {
      if (updateMode == 1)
      {
        deleteRecursive (new File (installPath + "SkyBox/" + name + "_back"));
        deleteRecursive (new File (installPath + "SkyBox1024/" + name + "_back"));
        deleteRecursive (new File (installPath + "SkyBoxHD/" + name + "_back"));
        deleteRecursive (new File (installPath + "Scene3D/" + name + "_back"));
      }
      else
        deleteRecursive (new File (installPath + name + "_back"));
      return (true);
    }
    catch (Exception exc)
    {
      System.out.println ("Problems when deleting backup " + name);
      logger.appendLog ("Problems when deleting backup " + name, true);      
      return (false);
    }     
  }
  
  /**
   * Returns true only if backup, download, extraction and backup cleanup all succeed. Example:
   * "Pack/Heli" gives slash 4, fileName "Heli" and folder "Pack/". It fetches Pack/Heli/Heli.zip
   * and extracts it under installPath + "Pack/". A plain "Heli" gives slash -1 and an empty
   * folder.
   */
  public final boolean updateContent (String name)
  {      
    boolean success = true;
    
    logger.appendLog ("Start Updating " + name, false);
    
    // Stale backups are cleared first so the renames to "_back" below have a free target.
    deleteBackups (name);
      
    if (updateMode == 1)
    {
      File file1 = new File (installPath + "SkyBox/" + name);
      File file2 = new File (installPath + "SkyBox1024/" + name);
      File file3 = new File (installPath + "SkyBoxHD/" + name);
      File file4 = new File (installPath + "Scene3D/" + name);
      if (file1.exists ())
      {
        logger.appendLog ("Making Backup " + file1.getAbsolutePath () + "_back", false);
        // Combined with &=, so one failed rename marks the whole backup as failed while the
        // remaining folders are still renamed.
        success &= file1.renameTo (new File (file1.getAbsolutePath () + "_back"));
      }
      if (file2.exists ())
      {
        logger.appendLog ("Making Backup " + file2.getAbsolutePath () + "_back", false);        
        success &= file2.renameTo (new File (file2.getAbsolutePath () + "_back"));
      }
      if (file3.exists ())
      {
        logger.appendLog ("Making Backup " + file3.getAbsolutePath () + "_back", false);        
        success &= file3.renameTo (new File (file3.getAbsolutePath () + "_back"));
      }
      if (file4.exists ())
      {
        logger.appendLog ("Making Backup " + file4.getAbsolutePath () + "_back", false);        
        success &= file4.renameTo (new File (file4.getAbsolutePath () + "_back"));
      }
    }
    else
    {
      File file = new File (installPath + "/"  + name);
      if (file.exists ())
      {
        logger.appendLog ("Making Backup " + file.getAbsolutePath () + "_back", false);
        success = file.renameTo (new File (file.getAbsolutePath () + "_back"));
      }
    }
      
    if (!success)
    {
      System.out.println ("Can't make backup: " + name);
      logger.appendLog ("Can't make backup: " + name, true);
      // Puts back whichever folders were already renamed before reporting failure.
      restoreAll (name);
      return (false);
    }
    
    int slash = name.lastIndexOf ('/');
    String fileName = name.substring (slash + 1);
    String folder = "";
    if (slash != -1)
      folder = name.substring (0, slash + 1);
    
    
    // Try-with-resources closes the network stream on both the success and the failure path.
    try (ZipInputStream zipInput = new ZipInputStream (new URL (serverUrl + name + "/" + fileName + ".zip").openStream ()))
    {
      ZipEntry zipEntry = zipInput.getNextEntry ();
      while (zipEntry != null) 
      {
        extractEntry (zipInput, zipEntry, installPath + folder);
        zipInput.closeEntry ();
        zipEntry = zipInput.getNextEntry();
      }      
    }
      
    catch (Exception exc)
    {      
      System.out.println ("Can't extract: " + name);
      logger.appendLog ("Can't extract: " + name, true);
      // Any failure while opening, reading or extracting the archive rolls the name back to its
      // backed-up content.
      restoreAll (name);
      return (false);
    }    
    // Backups are only removed after every entry has been written, so the overall result also
    // depends on that cleanup.
    return (deleteBackups (name));
  }
  
  
  /**
   * ZipInputStream.read returns -1 at the end of the current entry, so the copy loop writes
   * exactly one entry's bytes.
   */
  private void extractEntry (ZipInputStream input, ZipEntry entry, String path) throws IOException 
  {     
    File file = new File (path, entry.getName ());    
    // Rejects any entry whose canonical path does not lie inside the canonical target folder, such
    // as a name containing "../".
    if (!file.getCanonicalFile ().toPath ().startsWith (new File (path).getCanonicalFile ().toPath ()))
      throw new IOException ("Entry outside of target folder: " + entry.getName ());
    if (entry.isDirectory ()) 
     file.mkdirs ();
    else
    {  
      // Parent folders are created here because an archive may list files without separate
      // directory entries.
      new File (file.getParent ()).mkdirs ();
      OutputStream output = null;    
      try
      {
        int len = 0;
        output = new FileOutputStream (file);         
        while ((len = input.read (buffer)) != -1)   
          output.write (buffer, 0, len);      
      }
      catch (Exception exc)
      {
        logger.appendLog ("Problems extracting " + file, true);
        // Rethrown so that updateContent's catch block performs the rollback.
        throw exc;
      }
      finally
      {
        if (output != null)
          output.close();  
      }  
    }
  } 
}
