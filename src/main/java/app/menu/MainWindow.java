package app.menu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.MenuBar;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.openmali.vecmath2.Point3f;
import org.xith3d.ui.hud.HUD;

import app.demo.session.AppContext;
import app.demo.session.CursorHider;
import app.dialog.FileTools;
import app.locale.Localizer;
import app.paths.ModelCatalog;
import app.paths.ResourcePaths;
import app.scene.EnvironmentInfo;
import app.scene.Model3D;
import app.scene.PhysicalBody;
import app.scene.SceneObject;
import app.settings.ApplicationSettings;
import app.settings.LevelLoader;
import app.settings.StatisticsSettings;
import app.settings.WindowSettings;

/**
 * The main window: the Simulation menu in an AWT menu bar, a plain view in the centre (the 3D
 * world is not drawn) and the HUD. It owns the application settings and the AppContext.
 * <p>
 * The constructor builds everything without showing or loading anything (tests use it);
 * launch() shows the window, loads the start airport and helicopter and starts the loop.
 */
public final class MainWindow extends JFrame
{
	private final ApplicationSettings settings;

	private final AppContext context;

	private final MainMenuController menuController;

	private final ItemModel airportModel = new ItemModel();

	private final ItemModel helicopterModel = new ItemModel();

	private final HUD hud;

	private final EffectSwitch effectSwitch = new EffectSwitch();

	private final JPanel view;

	private final CursorHider cursorHider;

	/** True while a chooser opened by a selection channel is up. */
	private boolean selecting = false;

	/** Builds the window with the settings read from ApplicationSettings.xml. */
	public MainWindow()
	{
		this(new ApplicationSettings());
	}

	/**
	 * Applies the settings' locale and look and feel, builds the window, the context and the menu.
	 * Nothing is shown, loaded or started.
	 */
	public MainWindow(ApplicationSettings settings)
	{
		super("RotorSim");
		this.settings = settings;
		
		Localizer.getInstance().setLocale(settings.getLanguage(), settings.getCountry());
		Localizer.getInstance().setLookAndFeel(settings.getLookAndFeel());
		Localizer.getInstance().setRootComponent(this);
		
		URL icon = MainWindow.class.getResource("/icon.jpg");
		if(icon != null)
		{
			try
			{
				setIconImage(ImageIO.read(icon));
			}
			catch(Exception e)
			{
				// no icon then
			}
		}
		
		WindowSettings bounds = settings.getWindowSettings();
		setBounds(bounds.getX(), bounds.getY(), Math.max(320, bounds.getWidth()), Math.max(240, bounds.getHeight()));
		// The dialogs centre themselves on the main window's preferred size.
		setPreferredSize(getSize());
		
		this.view = new JPanel();
		this.view.setBackground(Color.BLACK);
		this.view.setFocusable(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.view, BorderLayout.CENTER);
		
		this.hud = new HUD(getWidth(), getHeight());
		
		this.context = new AppContext(this);
		this.cursorHider = new CursorHider(this);
		
		this.menuController = new MainMenuController(this, this.context);
		MenuBar bar = new MenuBar();
		bar.add(this.menuController.getMenu());
		bar.add(this.menuController.getOptionsMenu());
		setMenuBar(bar);
		
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		KeyAdapter keys = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				onKeyPressed(e.getKeyCode());
			}
		};
		addKeyListener(keys);
		this.view.addKeyListener(keys);
		
		StatisticsSettings.getInstance();
	}

	/**
	 * The program start: creates the folders the program writes to, builds and shows the main
	 * window, starts the cursor hider, loads the start airport and helicopter and starts the loop.
	 *
	 * @return the window
	 */
	public static MainWindow launch()
	{
		SystemCheck.initialize();
		MainWindow window = new MainWindow();
		window.setVisible(true);
		window.view.requestFocusInWindow();
		SystemCheck.meetsRequirements(window);
		window.cursorHider.start();
		window.loadStartContent();
		window.context.startLoop();
		return window;
	}

	/**
	 * Loads the airport and helicopter the settings name; without a helicopter in the settings the
	 * one the catalog names as current is loaded.
	 */
	public final void loadStartContent()
	{
		EnvironmentInfo environment = this.settings.getEnvironment();
		if(environment == null || this.context.loadEnvironment(environment.getFile(), environment.getType()) == null)
		{
			this.context.loadEnvironment(ModelCatalog.getEnvironmentName(), "SkyBox1024");
		}
		Model3D helicopter = this.settings.getHelicopter();
		if(helicopter == null || this.context.loadHelicopter(helicopter.getSettingsString()) == null)
		{
			this.context.loadHelicopter(ModelCatalog.getModelName());
		}
	}

	/** Saves the settings and statistics, stops the loop and ends the program. */
	public final void exit()
	{
		shutdown();
		System.exit(0);
	}

	/**
	 * Everything exit does but ending the process: stops the loop and the cursor hider, saves the
	 * settings (window bounds, airport, helicopter) and the statistics, closes the window.
	 */
	public final void shutdown()
	{
		this.context.end();
		this.cursorHider.requestStop();
		this.context.recordStatistics();
		StatisticsSettings.getInstance().ySave();
		if(isShowing())
		{
			this.settings.setWindowSettings(new WindowSettings(getWidth(), getHeight(), getX(), getY()));
		}
		this.settings.saveAllSettings();
		dispose();
	}

	public final ApplicationSettings getSettings()
	{
		return this.settings;
	}

	public final AppContext getContext()
	{
		return this.context;
	}

	public final MainMenuController getMenuController()
	{
		return this.menuController;
	}

	public final HUD getHUD()
	{
		return this.hud;
	}

	public final EffectSwitch getEffectSwitch()
	{
		return this.effectSwitch;
	}

	/** History of the airports loaded. */
	public final ItemModel getAirportModel()
	{
		return this.airportModel;
	}

	/** History of the helicopters loaded. */
	public final ItemModel getHelicopterModel()
	{
		return this.helicopterModel;
	}

	/** Loads an airport (history menu). */
	public final void loadAirport(String file, String type)
	{
		this.context.loadEnvironment(file, type);
	}

	/** Loads a helicopter as the player's (history menu, import). */
	public final void loadHelicopter(String objPath)
	{
		this.context.loadHelicopter(objPath);
	}

	/** Called by the context after an airport was loaded: history and start settings. */
	public final void onEnvironmentLoaded(String file, String type)
	{
		this.airportModel.add(ResourcePaths.getFileBaseName(file), file, type);
		this.settings.setEnvironment(new EnvironmentInfo(file, type));
		this.settings.saveAllSettings();
	}

	/**
	 * Called by the context after a helicopter was loaded: coloring and texturing menus, the import
	 * item, history and start settings.
	 */
	public final void onHelicopterLoaded(String objPath, SceneObject helicopter)
	{
		this.menuController.setColoringModel(helicopter.getColorMap());
		this.menuController.setTexturingModel(helicopter.getTextureMap());
		this.menuController.onModelChanged(helicopter.getPhysicsBody());
		this.helicopterModel.add(ResourcePaths.getFileBaseName(objPath), objPath, null);
		this.settings.setHelicopter(objPath);
		this.settings.saveAllSettings();
	}

	/**
	 * Saves the current scene under the scenes folder: airport, start position, the player's
	 * helicopter and the utilities, with the comment in the current language's tag.
	 */
	public final void saveScene(String name, String comment)
	{
		if(name == null || name.trim().length() == 0)
		{
			return;
		}
		LevelLoader level = new LevelLoader(ResourcePaths.getScenesPath() + FileTools.toFileName(name) + ".xml");
		level.saveVersion();
		level.setValue(Localizer.getInstance().getCommentStyle(), comment != null ? comment : "");
		level.setEnvironment(this.context.getEnvironment());
		Point3f start = this.context.getPlayerStart().getPosition();
		level.setStartPosition(start.getX(), start.getY(), start.getZ());
		Vector<Model3D> objects = new Vector<Model3D>();
		if(this.context.getPlayerObject() != null)
		{
			objects.add(this.context.getPlayerObject().createRenderable());
		}
		Object[] sceneObjects = this.context.getSceneObjects().toArray();
		for(int i = 0; i < sceneObjects.length; i++)
		{
			if(sceneObjects[i] instanceof PhysicalBody)
			{
				objects.add(((PhysicalBody)sceneObjects[i]).createRenderable());
			}
		}
		level.saveObjects(objects.toArray(new Model3D[objects.size()]));
		level.save();
		this.context.getLibrary().getScenes().refresh();
	}

	/**
	 * Blocks on the trial notice until the user closes it (its OK button stays disabled for
	 * s seconds).
	 */
	public final void showDemoNotice(int s)
	{
		new DemoDialog(this, this, s);
	}

	/** Shows or ends the wait cursor. */
	public final void setBusy(boolean busy)
	{
		this.cursorHider.setBusy(busy, null);
	}

	/** Relabels the menu after the controller configuration changed the key bindings. */
	public final void refreshView()
	{
		this.menuController.localeChanged();
	}

	/** A key pressed in the window: F9 and F10 step the first coloring and texturing group. */
	private void onKeyPressed(int keyCode)
	{
		if(keyCode == KeyEvent.VK_F9)
		{
			this.menuController.cycleColoring();
		}
		else if(keyCode == KeyEvent.VK_F10)
		{
			this.menuController.cycleTexturing();
		}
	}

	/**
	 * Called by the loop when a key or button bound to a selection channel (airportSelection,
	 * helicopterSelection, sceneSelection, utilitySelection) is switched on: opens that chooser,
	 * unless one is open already.
	 */
	public final void onSelectionChannel(final String channel)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if(selecting)
				{
					return;
				}
				selecting = true;
				try
				{
					if(channel.equals("airportSelection"))
					{
						SelectionManager.getInstance().openAirportSelection();
					}
					else if(channel.equals("helicopterSelection"))
					{
						SelectionManager.getInstance().openHelicopterSelection();
					}
					else if(channel.equals("sceneSelection"))
					{
						SelectionManager.getInstance().openSceneSelection();
					}
					else if(channel.equals("utilitySelection"))
					{
						SelectionManager.getInstance().openUtilitySelection();
					}
				}
				finally
				{
					selecting = false;
				}
			}
		});
	}

	// ------------------------------------------------------------------------------ HUD widgets
	// The widgets keep their place and size in the settings: the dual stick display as "Sticks",
	// the triple gauge as "Stall", the aileron gauge as "Slip", the rudder gauge as "Side" and the
	// throttle display as "Wind". A drag stores the new place, a wheel turn scales the area.

	/** Area of the throttle display (its width squared). */
	public final float getDistanceSquared()
	{
		return this.settings.getWindDisplayArea();
	}

	/** Place of the throttle display. */
	public final float getCenterX()
	{
		return this.settings.getHudXWind();
	}

	/** Place of the throttle display. */
	public final float getCenterY()
	{
		return this.settings.getHudYWind();
	}

	/** New area after a wheel turn: each step up grows it by 10 %, each step down shrinks it. */
	private static float scaleArea(float area, float scrollY)
	{
		float result = area * (float)Math.pow(1.1, -scrollY);
		return Math.max(400f, Math.min(250000f, result));
	}

	public final void onDualStickWidgetMoved(float x, float y)
	{
		this.settings.setHudPosition("Sticks", x, y);
	}

	public final void onDualStickWidgetScrolled(float scrollY)
	{
		this.settings.setDisplayArea("Sticks", scaleArea(this.settings.getHudArea(), scrollY));
	}

	public final void onTripleGaugeWidgetMoved(float x, float y)
	{
		this.settings.setHudPosition("Stall", x, y);
	}

	public final void onTripleGaugeWidgetScrolled(float scrollY)
	{
		this.settings.setDisplayArea("Stall", scaleArea(this.settings.getStallDisplayArea(), scrollY));
	}

	public final void onAileronWidgetMoved(float x, float y)
	{
		this.settings.setHudPosition("Slip", x, y);
	}

	public final void onAileronWidgetScrolled(float scrollY)
	{
		this.settings.setDisplayArea("Slip", scaleArea(this.settings.getSlipDisplayArea(), scrollY));
	}

	public final void onRudderWidgetMoved(float x, float y)
	{
		this.settings.setHudPosition("Side", x, y);
	}

	public final void onRudderWidgetScrolled(float scrollY)
	{
		this.settings.setDisplayArea("Side", scaleArea(this.settings.getSideDisplayArea(), scrollY));
	}

	public final void onThrottleWidgetMoved(float x, float y)
	{
		this.settings.setHudPosition("Wind", x, y);
	}

	public final void onThrottleWidgetScrolled(float scrollY)
	{
		this.settings.setDisplayArea("Wind", scaleArea(this.settings.getWindDisplayArea(), scrollY));
	}
}
