/*
 * Runs a batch download of every ticked table row on its own thread, with one ContentUpdater
 * shared for the whole batch. Rows are handled in table order, and the batch stops at the first
 * failure. Rows that finish are unticked, so a later run only retries the rest. After the loop,
 * the content browser list matching the download type is refreshed even when a row failed.
 */
package app.activation;

final class DownloadThread extends Thread
{
  private UpdateDialog dialog;
  
  /**
   * The updater writes its detailed log here, while per-row status goes to dialog.
   */
  private UpdateDialog logWindow;
  
  public DownloadThread (UpdateDialog dialog, UpdateDialog logWindow)
  {
    this.dialog = dialog;
    this.logWindow = logWindow;
  }

  @Override
  public final void run () 
  {    
    String value;
    boolean success = true;
    ContentUpdater updater = new ContentUpdater (logWindow, dialog.downloadType);
    for (int i = 0; i < dialog.table.getRowCount (); i++)
    {
      if (dialog.table.getValueAt (i, 0) == Boolean.TRUE)
      {
        value = dialog.table.getValueAt (i, 1).toString ().trim ();
        dialog.showStatus ("Downloading " + value);
        dialog.appendLog ("Downloading " + value, false);
        success = updater.updateContent (value);
        if (!success)
        {
          dialog.showStatus ("Download failed: " + value);
          dialog.appendLog ("Download failed: " + value, true);
          break;
        }
        dialog.appendLog ("Download finished: " + value, false);
        // Unticking a row marks it as done, so running the batch again skips it.
        dialog.table.setValueAt (false, i, 0);
      }
    }
    if (success)
      dialog.showStatus ("Download finished");
    switch (dialog.downloadType)
    {
      case 1:
        dialog.context.getContentBrowser ().getAirportList ().refresh ();        
        break;
      case 2:
        dialog.context.getContentBrowser ().getSceneList ().refresh ();        
        break;
      case 4:
        dialog.context.getContentBrowser ().getUtilityList ().refresh ();        
        break;  
      case 3:
        dialog.context.getContentBrowser ().getFlightList ().refresh ();        
        break;
      case 0:
        dialog.context.getContentBrowser ().getHelicopterList ().refresh ();        
        break;
      default:
        break;
    }
  }
}
