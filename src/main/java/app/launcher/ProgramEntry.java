/*
 * Plain public holder for one launchable program, filled in by whatever code reads it; every field
 * can be changed. All parameter arrays start empty rather than null.
 */
package app.launcher;

/**
 * One plugin program: its folder, name, menu labels (English, German, French, Czech) and, per
 * operating system, the command (null = not available there) with its parameters per language.
 */
public final class ProgramEntry
{
    public String directory;
    public String name;
    public String[] menuEntries;

    public String winCommand;
    public String linuxCommand;
    public String macCommand;

    /**
     * The arrays without a language prefix sit beside the German, French and Czech ones for the
     * same operating system.
     */
    public String[] winParameters = new String[0];
    public String[] germanWinParameters = new String[0];
    public String[] frenchWinParameters = new String[0];
    public String[] czechWinParameters = new String[0];

    public String[] linuxParameters = new String[0];
    public String[] germanLinuxParameters = new String[0];
    public String[] frenchLinuxParameters = new String[0];
    public String[] czechLinuxParameters = new String[0];

    public String[] macParameters = new String[0];
    public String[] germanMacParameters = new String[0];
    public String[] frenchMacParameters = new String[0];
    public String[] czechMacParameters = new String[0];
}
