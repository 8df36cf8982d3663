/*
 * A thread that records one server status snapshot each time it runs. It appends a one-line
 * summary to the given log writer and flushes it; the line holds a timestamp, the airport
 * environment, the player count, and each player's name with display name. It also recreates
 * status.log in the server path with the title, the environment, the player count and one player
 * name per line. The log writer is left open, while status.log is closed at the end of the run.
 * Write errors are printed to standard output and not rethrown.
 */
package app.net.session;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.paths.ResourcePaths;
import app.scene.SceneState;

public final class StatusLogger extends Thread {
    private FileWriter logWriter;
    /**
     * The player map, which may be null; a null map is logged as zero players. It is iterated
     * without a copy.
     */
    private HashMap players;
    private SceneState airport;
    private String title;

    public StatusLogger(String title, FileWriter logWriter, HashMap players, SceneState airport) {
        this.title = title;
        this.logWriter = logWriter;
        this.players = players;
        this.airport = airport;
    }

    @Override
    public final void run() {
        FileWriter fileWriter = null;
        String path = "";
        try {
            path = ResourcePaths.getServerPath() + "status.log";
            // FileWriter without append truncates any existing status.log. If creation fails,
            // fileWriter stays null and only the log line is written.
            fileWriter = new FileWriter(path);
        }
        catch (IOException iOException) {
            System.out.println("Problems ceeating file " + path);
        }
        if (this.logWriter != null) {
            // Year, month (0-based, hence +1), day, hour and minute, unpadded, so minute 5 prints as
            // "5". Each call reads a fresh Calendar.
            String line = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DATE) + "_" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE) + ": Airport: " + this.airport.getEnvironment().toString() + "   Players: " + (this.players != null ? this.players.size() : 0);
            // Each player appends ":name(display)", or ":name()" when the display name is null.
            // For example, two players give "...   Players: 2:p1(d1):p2()".
            if (this.players != null) {
                PilotEntry pilotEntry;
                for (Map.Entry entry : (Set<Map.Entry>) this.players.entrySet()) {
                    pilotEntry = (PilotEntry) entry.getValue();
                    String withName = line + ":" + pilotEntry.info.getPlayerName();
                    if (pilotEntry.info.getDisplayName() != null) {
                        line = withName + "(" + pilotEntry.info.getDisplayName() + ")";
                        continue;
                    }
                    line = withName + "()";
                }
            }
            try {
                this.logWriter.write(line + "\n");
                this.logWriter.flush();
            }
            catch (IOException iOException) {
                System.out.println("Problems while writing into logfile");
            }
        }
        if (fileWriter != null) {
            try {
                fileWriter.write(this.title + "\n");
                // The status.log layout is the title, the environment, the count, then one name
                // per line. When players is null the count is "0" and no names follow.
                fileWriter.write(this.airport.getEnvironment().toString() + "\n");
                if (this.players != null) {
                    PilotEntry pilotEntry;
                    fileWriter.write(this.players.size() + "\n");
                    for (Map.Entry entry : (Set<Map.Entry>) this.players.entrySet()) {
                        pilotEntry = (PilotEntry) entry.getValue();
                        fileWriter.write(pilotEntry.info.getPlayerName() + "\n");
                    }
                } else {
                    fileWriter.write("0\n");
                }
            }
            catch (IOException iOException) {
                System.out.println("Problems writing to file " + fileWriter.toString());
            }
            try {
                fileWriter.close();
            }
            catch (IOException iOException) {
                System.out.println("Problems closing file " + fileWriter.toString());
            }
        }
    }
}
