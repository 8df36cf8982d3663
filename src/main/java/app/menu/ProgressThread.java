/*
 * A daemon thread that sleeps one second per step and posts each step number from 1 to max onto
 * the Swing event thread, then posts enableOk.
 */
package app.menu;

import javax.swing.SwingUtilities;

/**
 * Steps the demo notice's progress bar once per second up to max, then enables its OK button.
 */
final class ProgressThread extends Thread
{
	private final DemoDialog dialog;
	private final int max;

	ProgressThread(MainWindow owner, DemoDialog dialog, int max)
	{
		super("DemoProgress");
		this.dialog = dialog;
		this.max = max;
		setDaemon(true);
	}

	@Override
	public final void run()
	{
		for(int i = 1; i <= max; i++)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				// keep counting: the notice must stay up for the whole period
			}
			// A final copy, since the anonymous Runnable can only capture final locals and i moves
			// on before it runs.
			final int value = i;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					dialog.setProgress(value);
				}
			});
		}
		// Queued after the last setProgress, so OK is enabled only once the bar shows max; with
		// max 0 the loop is skipped and OK is enabled at once.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				dialog.enableOk();
			}
		});
	}
}
