/*
 * Static start-up helpers around the program's writable folders. getFolders is the one list used
 * both by initialize, which creates the folders, and by meetsRequirements, which checks them, so a
 * folder added there is both created and checked. initialize also fills the temp folder with the
 * shipped airports through the recursive copy. delete removes a whole tree depth first.
 */
package app.menu;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import app.dialog.ErrorDialog;
import app.dialog.FileTools;
import app.paths.ResourcePaths;

/**
 * Start-up checks: creates the folders the settings, logs and recordings are written to, puts the
 * shipped airports into the temp folder, checks that the folders can be written, and deletes
 * folder trees (factory settings).
 */
public final class SystemCheck
{
	/**
	 * Private constructor: only the static methods are used.
	 */
	private SystemCheck()
	{
	}

	/** The folders the program writes to. */
	private static String[] getFolders()
	{
		return new String[] { ResourcePaths.getUserFilesPath(), ResourcePaths.getApplicationPath(),
				ResourcePaths.getServerPath(), ResourcePaths.getControllerPath(), ResourcePaths.getTempPath(),
				ResourcePaths.getListsPath(), ResourcePaths.getScreenshotsPath() };
	}

	/**
	 * Creates every missing folder the program writes to, and copies each airport folder of the
	 * environments (type/name/) that the temp folder lacks into it.
	 */
	public static void initialize()
	{
		String[] folders = getFolders();
		for(int i = 0; i < folders.length; i++)
		{
			// mkdirs also creates missing parents; its result is ignored here, because
			// meetsRequirements reports any folder that still cannot be used.
			new File(folders[i]).mkdirs();
		}
		File[] types = new File(ResourcePaths.getEnvironmentsPath()).listFiles();
		// The environments folder is read two levels deep: each entry is a type, and each entry of
		// a type is an airport; a missing folder yields null and skips the loop.
		for(int i = 0; types != null && i < types.length; i++)
		{
			File[] airports = types[i].listFiles();
			for(int j = 0; airports != null && j < airports.length; j++)
			{
				// environments/T/A maps to tempPath + "T/A".
				File target = new File(ResourcePaths.getTempPath() + types[i].getName(), airports[j].getName());
				// An existing target is left as it is, so later starts never overwrite what the
				// temp folder already holds.
				if(!target.exists())
				{
					target.getParentFile().mkdirs();
					copy(airports[j], target);
				}
			}
		}
	}

	/** Copies the file, or the folder with everything in it, to target. */
	private static void copy(File file, File target)
	{
		try
		{
			// Each level is copied by its own path, then its children recursively; a failure is
			// only printed, and the recursion into the children still runs.
			FileTools.copyFile(file.getPath(), target.getPath());
		}
		catch(IOException e)
		{
			System.out.println("Cannot copy " + file.getPath());
		}
		// listFiles returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		for(int i = 0; children != null && i < children.length; i++)
		{
			copy(children[i], new File(target, children[i].getName()));
		}
	}

	/**
	 * True when the resources folder is there and every folder the program writes to exists and is
	 * writable. Otherwise the problem is shown (unless parent is null, as on the console) and false
	 * is returned.
	 */
	public static boolean meetsRequirements(Component parent)
	{
		String problem = null;
		if(!new File(ResourcePaths.getResourcesPath()).isDirectory())
		{
			// This is checked first and takes precedence over any folder problem, since the loop
			// below runs only while problem is null.
			problem = "The folder " + ResourcePaths.getResourcesPath() + " is missing. Start the program in its installation folder.";
		}
		String[] folders = getFolders();
		// Stops at the first folder that is missing or not writable, so only one problem is
		// reported.
		for(int i = 0; i < folders.length && problem == null; i++)
		{
			File folder = new File(folders[i]);
			if(!folder.isDirectory() || !folder.canWrite())
			{
				problem = "The folder " + folders[i] + " cannot be written.";
			}
		}
		if(problem == null)
		{
			return true;
		}
		if(parent != null)
		{
			// With a parent, the problem goes only to the dialog and is not printed.
			new ErrorDialog(parent, problem);
		}
		else
		{
			System.out.println(problem);
		}
		return false;
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void delete(File file)
	{
		if(file == null || !file.exists())
		{
			return;
		}
		// Children go first because File.delete fails on a folder that is not empty.
		File[] children = file.listFiles();
		if(children != null)
		{
			for(int i = 0; i < children.length; i++)
			{
				delete(children[i]);
			}
		}
		// A failed delete is only printed; a parent with an undeletable child then fails as well.
		if(!file.delete())
		{
			System.out.println("Cannot delete " + file.getPath());
		}
	}
}
