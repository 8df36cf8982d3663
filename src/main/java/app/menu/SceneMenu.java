/*
 * Fills a given menu with one item per ProgramRegistry entry and keeps the entries in a list
 * parallel to the items, so menu.getItem(i) belongs to entries.get(i). This holds only if the menu
 * passed in has no items yet. localeChanged picks each label by language index, and
 * actionPerformed finds the clicked index and launches that entry through ProcessBuilder. The
 * operating system checks decide both which command is used and which parameter set is used.
 */
package app.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.dialog.ErrorDialog;
import app.launcher.ProgramEntry;
import app.launcher.ProgramRegistry;
import app.locale.LocaleListener;
import app.locale.Localizer;

/**
 * The Plugins menu: one item per ProgramRegistry entry, labelled in the current language. A click
 * starts the entry's command for this operating system, with that language's parameters, in the
 * entry's folder. Entries without a command for this system are disabled.
 */
final class SceneMenu implements ActionListener, LocaleListener
{
	private final MainWindow frame;
	private final Menu menu;
	/**
	 * Same order as the menu's items; the index is the only link between an item and its entry.
	 */
	private final List<ProgramEntry> entries = new ArrayList<ProgramEntry>();

	SceneMenu(MainWindow frame, Menu menu)
	{
		this.frame = frame;
		this.menu = menu;
		
		for(Iterator i = ProgramRegistry.getInstance().getEntries().iterator(); i.hasNext();)
		{
			ProgramEntry entry = (ProgramEntry)i.next();
			MenuItem item = new MenuItem();
			item.addActionListener(this);
			// Decided once here, from whether this operating system has a command.
			item.setEnabled(getCommand(entry) != null);
			this.entries.add(entry);
			this.menu.add(item);
		}
		
		this.localeChanged();
		Localizer.getInstance().addListener(this);
	}

	/** 0 English, 1 German, 2 French, 3 Czech. */
	private static int getLanguageIndex()
	{
		Localizer l = Localizer.getInstance();
		// German is tested first, then French, then Czech; the index selects from the four-element
		// arrays in getParameters and from menuEntries.
		return l.isGerman() ? 1 : (l.isFrench() ? 2 : (l.isCzech() ? 3 : 0));
	}

	private static boolean isWindows()
	{
		// The empty default keeps toLowerCase off null; "Windows 10" lowers to "windows 10" and
		// matches "win".
		return System.getProperty("os.name", "").toLowerCase().startsWith("win");
	}

	private static boolean isMac()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	/** The entry's command for this system, or null. */
	static String getCommand(ProgramEntry entry)
	{
		// Any system that is neither Windows nor Mac, such as Linux, gets the Linux command.
		return isWindows() ? entry.winCommand : (isMac() ? entry.macCommand : entry.linuxCommand);
	}

	/** The entry's parameters for this system in the current language. */
	static String[] getParameters(ProgramEntry entry)
	{
		String[][] all;
		if(isWindows())
		{
			all = new String[][] { entry.winParameters, entry.germanWinParameters, entry.frenchWinParameters, entry.czechWinParameters };
		}
		else if(isMac())
		{
			all = new String[][] { entry.macParameters, entry.germanMacParameters, entry.frenchMacParameters, entry.czechMacParameters };
		}
		else
		{
			all = new String[][] { entry.linuxParameters, entry.germanLinuxParameters, entry.frenchLinuxParameters, entry.czechLinuxParameters };
		}
		// A missing array for the current language gives no parameters at all; it does not fall
		// back to the English set.
		String[] result = all[getLanguageIndex()];
		return result != null ? result : new String[0];
	}

	public final void localeChanged()
	{
		int language = getLanguageIndex();
		for(int i = 0; i < this.entries.size(); i++)
		{
			ProgramEntry entry = this.entries.get(i);
			// A non-null menuEntries must hold at least four elements; a null array or element
			// falls back to the entry's name.
			String label = entry.menuEntries != null ? entry.menuEntries[language] : null;
			this.menu.getItem(i).setLabel(label != null ? label : entry.name);
		}
	}

	public final void actionPerformed(ActionEvent e)
	{
		for(int i = 0; i < this.entries.size(); i++)
		{
			if(e.getSource() == this.menu.getItem(i))
			{
				start(this.entries.get(i));
			}
		}
	}

	/** Starts the entry's program; a command that names a file in the entry's folder runs that file. */
	private void start(ProgramEntry entry)
	{
		String command = getCommand(entry);
		if(command == null)
		{
			return;
		}
		// A relative directory is resolved against the JVM's working directory, and it is also the
		// process's working directory.
		File folder = new File(entry.directory);
		File local = new File(folder, command);
		List<String> line = new ArrayList<String>();
		// If the folder holds a file named by the command, for example run.sh, its absolute path
		// is run; otherwise the command string is passed as is.
		line.add(local.isFile() ? local.getAbsolutePath() : command);
		String[] parameters = getParameters(entry);
		for(int i = 0; i < parameters.length; i++)
		{
			line.add(parameters[i]);
		}
		try
		{
			// inheritIO makes the child share this JVM's standard streams; the process is started
			// but never waited for.
			new ProcessBuilder(line).directory(folder).inheritIO().start();
		}
		catch(Exception ex)
		{
			// Any failure to start, such as an IOException for a missing program, is reported in
			// an ErrorDialog with an English message.
			new ErrorDialog(this.frame, "Cannot start " + entry.name + ": " + ex.getMessage());
		}
	}
}
