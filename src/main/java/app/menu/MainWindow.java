/*
 * Builds the main frame and links its parts. The constructor sets the locale and look and feel
 * first, so all labels are localized. It then lays out a black, focusable view and a status line,
 * attaches the HUD, creates the AppContext and builds the menus, which take the context. The
 * context calls onEnvironmentLoaded and onHelicopterLoaded, which feed the history models and save
 * the settings. The loop calls updateHud every frame and onSelectionChannel for the chooser
 * channels. HUD widgets read their places and areas from the settings, and their drag and wheel
 * callbacks write them back.
 */
package app.menu;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openmali.vecmath2.Point3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.ui.hud.HUD;

import app.activation.ActivationDialog;
import app.activation.UpdateDialog;
import app.balloon.BalloonTraining;
import app.demo.session.AppContext;
import app.demo.session.Camera;
import app.demo.session.CursorHider;
import app.demo.session.ReplayController;
import app.demo.session.ReplayToggleAction;
import app.demo.session.ShortcutAction;
import app.demo.session.TargetCycleAction;
import app.dialog.ErrorDialog;
import app.dialog.FileTools;
import app.hud.AileronWidget;
import app.hud.DescentRateLabel;
import app.hud.DualStickWidget;
import app.hud.HudWidget;
import app.hud.RudderWidget;
import app.hud.TripleGaugeWidget;
import app.input.ControllerSet;
import app.locale.Localizer;
import app.net.session.CreateSessionDialog;
import app.net.session.JoinSessionDialog;
import app.net.session.LicenseChecker;
import app.paths.ModelCatalog;
import app.paths.ResourcePaths;
import app.scene.EnvironmentInfo;
import app.scene.Model3D;
import app.scene.PhysicalBody;
import app.scene.SceneObject;
import app.settings.ApplicationSettings;
import app.settings.LevelLoader;
import app.settings.Settings;
import app.settings.StatisticsSettings;
import app.settings.WindowSettings;
import app.zaldetro.FlightModel;
import game.blade.AileronSettings;
import game.blade.AppSession;
import game.blade.BladeEffectController;
import game.blade.ObjectRegistry;
import game.blade.RudderSettings;
import game.blade.TripleGaugeSettings;

/**
 * The main window: the Simulation menu in an AWT menu bar, a plain view in the centre (the 3D
 * world is not drawn), a status line and the HUD. It owns the application settings and the AppContext.
 * <p>
 * The constructor builds everything without showing or loading anything (tests use it);
 * launch() shows the window, loads the start airport and helicopter and starts the loop.
 */
public final class MainWindow extends JFrame
{
	/**
	 * Saved again by the load callbacks, every HUD drag or scroll, scene changes and shutdown.
	 */
	private final ApplicationSettings settings;

	/**
	 * Created with this window, so the loading code can call back into onEnvironmentLoaded and
	 * onHelicopterLoaded.
	 */
	private final AppContext context;

	private final MainMenuController menuController;

	/**
	 * Fed only by onEnvironmentLoaded; helicopterModel is fed only by onHelicopterLoaded.
	 */
	private final ItemModel airportModel = new ItemModel();

	private final ItemModel helicopterModel = new ItemModel();

	private final HUD hud;

	/**
	 * The same instance is handed to BladeEffectController in createHud.
	 */
	private final EffectSwitch effectSwitch = new EffectSwitch();

	/**
	 * Carries the HUD and receives the keyboard focus at launch; it gets the same key listener as
	 * the frame.
	 */
	private final JPanel view;

	/** Rotor speed and height of the player's helicopter, shown when StatusLineVisible is set. */
	private final JTextField statusLine = new JTextField();

	/**
	 * Created in the constructor, started only in launch and asked to stop in shutdown.
	 */
	private final CursorHider cursorHider;

	/** The HUD widgets, made at start at the place and size the settings keep. */
	private DualStickWidget stickWidget;
	private RudderWidget rudderWidget;
	private AileronWidget aileronWidget;
	private TripleGaugeWidget tripleGaugeWidget;
	private DescentRateLabel descentRateLabel;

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
		
		// The locale must be set before any bundle lookup, because the menus built further down
		// read their labels at construction.
		Localizer.getInstance().setLocale(settings.getLanguage(), settings.getCountry());
		Localizer.getInstance().setLookAndFeel(settings.getLookAndFeel());
		Localizer.getInstance().setRootComponent(this);
		
		URL icon = MainWindow.class.getResource("/icon.jpg");
		// A missing or unreadable icon is ignored, and the window keeps the default icon.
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
		// Width and height have floors of 320 and 240, so stored bounds of 100 by 50 become 320 by
		// 240. x and y are used as stored.
		setBounds(bounds.getX(), bounds.getY(), Math.max(320, bounds.getWidth()), Math.max(240, bounds.getHeight()));
		
		this.view = new JPanel();
		this.view.setBackground(Color.BLACK);
		// Focusable so that it can take the focus launch requests and receive the key events.
		this.view.setFocusable(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.view, BorderLayout.CENTER);
		this.statusLine.setEditable(false);
		this.statusLine.setVisible(settings.isStatusLineVisible());
		getContentPane().add(this.statusLine, BorderLayout.SOUTH);
		
		// The HUD takes the frame size set above and must exist before createHud adds widgets to
		// it.
		this.hud = new HUD(getWidth(), getHeight());
		this.hud.attach(this.view);
		
		this.context = new AppContext(this);
		this.cursorHider = new CursorHider(this);
		createHud();
		
		// Menus are built after the context because their controllers take it; the bar is set once
		// all the menus exist.
		this.menuController = new MainMenuController(this, this.context);
		MenuBar bar = new MenuBar();
		bar.add(this.menuController.getMenu());
		bar.add(new OptionsMenu(this, this.context).getMenu());
		bar.add(createMultiplayerMenu());
		bar.add(createTrainingMenu());
		bar.setHelpMenu(createHelpMenu());
		setMenuBar(bar);
		
		// Closing the window runs exit(), so settings and statistics are saved before the process
		// ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		// One listener goes on both the frame and the view, so the keys work whichever of them has
		// the focus.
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
		
		// Creates the statistics singleton during construction rather than at its first use.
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
		// Folders are created before anything is built that writes to them.
		SystemCheck.initialize();
		MainWindow window = new MainWindow();
		window.setVisible(true);
		// requestFocusInWindow only works on a showing window, which is why it comes after
		// setVisible; the loop is started last, after the start content has been loaded.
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
		// A null result from loadEnvironment counts as failure; the fallback is the catalog's
		// environment with type "SkyBox1024".
		if(environment == null || this.context.loadEnvironment(environment.getFile(), environment.getType()) == null)
		{
			this.context.loadEnvironment(ModelCatalog.getEnvironmentName(), "SkyBox1024");
		}
		Model3D helicopter = this.settings.getHelicopter();
		// Same pattern: the stored settings string is tried first, then the catalog's model name.
		if(helicopter == null || this.context.loadHelicopter(helicopter.getSettingsString()) == null)
		{
			this.context.loadHelicopter(ModelCatalog.getModelName());
		}
	}

	/** Saves the settings and statistics, stops the loop and ends the program. */
	public final void exit()
	{
		shutdown();
		// shutdown must finish first, because System.exit ends the JVM.
		System.exit(0);
	}

	/**
	 * Everything exit does but ending the process: stops the loop and the cursor hider, saves the
	 * settings (window bounds, airport, helicopter) and the statistics, closes the window.
	 */
	public final void shutdown()
	{
		// The loop stops first, so nothing runs while the statistics are recorded and the settings
		// saved.
		this.context.end();
		this.cursorHider.requestStop();
		this.context.recordStatistics();
		StatisticsSettings.getInstance().saveStatistics();
		// Bounds are stored only while the window is showing; otherwise the bounds already in the
		// settings are saved again. Argument order is width, height, x, y.
		if(isShowing())
		{
			this.settings.setWindowSettings(new WindowSettings(getWidth(), getHeight(), getX(), getY()));
		}
		this.settings.saveAllSettings();
		dispose();
	}

	/** The window's own size: the dialogs centre themselves on their owner's preferred size. */
	@Override
	public Dimension getPreferredSize()
	{
		return getSize();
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
		// The history and start settings are updated afterwards by the context's call to
		// onEnvironmentLoaded.
		this.context.loadEnvironment(file, type);
	}

	/** Loads a helicopter as the player's (history menu, import). */
	public final void loadHelicopter(String objPath)
	{
		// History and settings follow through onHelicopterLoaded, as for airports.
		this.context.loadHelicopter(objPath);
	}

	/** Called by the context after an airport was loaded: history and start settings. */
	public final void onEnvironmentLoaded(String file, String type)
	{
		// The history ignores a file and type it already holds, but the settings are saved on
		// every load either way.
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
		// The menus are rebuilt from the new helicopter's maps, and the status line is bound to
		// its physics body.
		this.menuController.setColoringModel(helicopter.getColorMap());
		this.menuController.setTexturingModel(helicopter.getTextureMap());
		this.menuController.onModelChanged(helicopter.getPhysicsBody());
		helicopter.getPhysicsBody().bindTextField(this.statusLine);
		// Type null: helicopter history entries are told apart by their path alone.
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
		// A null or blank name saves nothing; any other name goes through FileTools.toFileName and
		// gets ".xml" appended.
		if(name == null || name.trim().length() == 0)
		{
			return;
		}
		LevelLoader level = new LevelLoader(ResourcePaths.getScenesPath() + FileTools.toFileName(name) + ".xml");
		level.saveVersion();
		// A null comment is written as empty text.
		level.setValue(Localizer.getInstance().getCommentStyle(), comment != null ? comment : "");
		level.setEnvironment(this.context.getEnvironment());
		Point3f start = this.context.getPlayerStart().getPosition();
		level.setStartPosition(start.getX(), start.getY(), start.getZ());
		Vector<Model3D> objects = new Vector<Model3D>();
		// The player's helicopter is written first, then every scene object that is a
		// PhysicalBody; other scene objects are left out.
		if(this.context.getPlayerObject() != null)
		{
			objects.add(this.context.getPlayerObject().createRenderable());
		}
		// toArray returns a new array, so the loop works on a snapshot of the scene objects.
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
		// Refreshes the cached scene list, so the library includes the file just written.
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

	/** The help menu: activation and the content update dialogs (helicopters, airports, scenes, flights, utilities). */
	private Menu createHelpMenu()
	{
		ResourceBundle bundle = Localizer.getInstance().getBundle();
		Menu help = new Menu(bundle.getString("help"));
		MenuItem activate = new MenuItem(bundle.getString("activateFullVersion") + "...");
		activate.addActionListener(e -> new ActivationDialog(this, this.context, "").setVisible(true));
		help.add(activate);
		help.addSeparator();
		// titles and lists are parallel arrays: index i is the content kind passed to UpdateDialog
		// as type.
		String[] titles = { "downloadWindowHelicopter", "downloadWindowAirports", "downloadWindowScenes", "downloadWindowFlights", "downloadWindowUtils" };
		String[] lists = { ResourcePaths.getHelicopterListPath(), ResourcePaths.getAirportListPath(), ResourcePaths.getSceneListPath(),
				ResourcePaths.getFlightListPath(), ResourcePaths.getUtilityListPath() };
		for(int i = 0; i < titles.length; i++)
		{
			// This effectively final copy of i lets each lambda keep its own index.
			int type = i;
			MenuItem item = new MenuItem(bundle.getString(titles[i]) + "...");
			// Every click reads the list file anew through a fresh ConfigSource.
			item.addActionListener(e -> new UpdateDialog(this, this.context, type, new ConfigSource(lists[type]), true, true).setVisible(true));
			help.add(item);
		}
		return help;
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

	/** The Training menu: the balloon training set-up and the switch of the particle trail. */
	private Menu createTrainingMenu()
	{
		Menu menu = new Menu(Localizer.getInstance().getBundle().getString("training"));
		MenuItem balloonItem = new MenuItem(Localizer.getInstance().getBundle().getString("balloonTraining"));
		balloonItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openBalloonTraining();
			}
		});
		// The checkbox starts from the Settings flag and writes its state back on every toggle.
		final CheckboxMenuItem trailItem = new CheckboxMenuItem(Localizer.getInstance().getBundle().getString("particleTrail"), Settings.getInstance().isActive());
		trailItem.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Settings.getInstance().setActive(trailItem.getState());
			}
		});
		menu.add(balloonItem);
		menu.add(trailItem);
		return menu;
	}

	/** Opens the balloon training set-up; then the training begins, or stops if switched off. */
	public final void openBalloonTraining()
	{
		BalloonTraining training = this.context.getTraining();
		// The TRAINING flag is read after show returns: if it is set the training begins,
		// otherwise it stops.
		training.show(this, this.context);
		if(app.balloon.Environment.getInstance().isFlagSet(app.balloon.Environment.TRAINING))
		{
			training.begin();
		}
		else
		{
			training.stop();
		}
	}

	/** The Multiplayer menu: create and host a session, join one, the pilots window, stop or leave. */
	private Menu createMultiplayerMenu()
	{
		ResourceBundle bundle = Localizer.getInstance().getBundle();
		Menu menu = new Menu(bundle.getString("multiplayer"));
		String[] keys = { "createSession", "joinSession", "pilotsInformation", "leaveSession" };
		for(int i = 0; i < keys.length; i++)
		{
			// This final copy of i is captured by the lambda; items 0 to 3 follow the order of
			// keys.
			final int item = i;
			MenuItem menuItem = new MenuItem(bundle.getString(keys[i]));
			menuItem.addActionListener(e -> onMultiplayerItem(item));
			menu.add(menuItem);
		}
		return menu;
	}

	/** Item 0 creates and hosts a session, 1 joins one, 2 opens the pilots window, 3 stops or leaves. */
	private void onMultiplayerItem(int item)
	{
		LicenseChecker session = LicenseChecker.getInstance();
		if(item == 0)
		{
			CreateSessionDialog d = new CreateSessionDialog(this);
			d.setVisible(true);
			// Because of &&, startServer runs only if the dialog was confirmed; a false result
			// from it is reported as an invalid server port.
			if(d.isConfirmed() && !session.startServer(this.context, d.getSessionName(), d.getClientName(), d.getServerPort(),
					d.getClientPort(), d.isInternet(), d.getConnectionType(), d.getPassword(), this.context.getEnvironment(),
					this.context.getHelicopterPath(), "", null))
			{
				new ErrorDialog(this, Localizer.getInstance().getBundle().getString("invalidPortOfServer"));
			}
		}
		else if(item == 1)
		{
			JoinSessionDialog d = new JoinSessionDialog(this);
			d.setVisible(true);
			// connect is called only when the dialog reports a connection.
			if(d.isConnected())
			{
				session.connect(this.context, d.getServerIp(), d.getServerPort(), d.getClientPort(), d.getMode(), d.getName(),
						d.getPassword(), this.context.getHelicopterPath());
			}
		}
		else if(item == 2)
		{
			session.showPilotsDialog(this, this.context);
		}
		else
		{
			// Any item other than 0, 1 and 2 (here only 3) sends "MP22".
			session.sendMessage("MP22");
		}
	}

	/**
	 * A key pressed in the window: F5 starts or stops recording, F6 starts or pauses the replay,
	 * F7 shows the play control, F8 cycles the camera target, F9 and F10 step the first coloring
	 * and texturing group, the settings' zoom keys (F11 and F12 by default) zoom in and out.
	 */
	private void onKeyPressed(int keyCode)
	{
		// The function keys are checked before the zoom keys, so a zoom key set to F5–F10 runs
		// that key's action and never zooms.
		if(keyCode == KeyEvent.VK_F9)
		{
			this.menuController.cycleColoring();
		}
		else if(keyCode == KeyEvent.VK_F10)
		{
			this.menuController.cycleTexturing();
		}
		else if(keyCode == KeyEvent.VK_F5)
		{
			ShortcutAction.getInstance().tickIfDue(0);
		}
		else if(keyCode == KeyEvent.VK_F6)
		{
			ReplayToggleAction.getInstance().tickIfDue(0);
		}
		else if(keyCode == KeyEvent.VK_F7)
		{
			ReplayController.getInstance().showPanel(this);
		}
		else if(keyCode == KeyEvent.VK_F8)
		{
			TargetCycleAction.getInstance().tickIfDue(0);
		}
		else if(keyCode == this.settings.getZoomInKey() || keyCode == this.settings.getZoomOutKey())
		{
			// true zooms in; a key set as both zoom keys always zooms in.
			Camera.getInstance().zoom(keyCode == this.settings.getZoomInKey());
		}
	}

	/**
	 * Called by the loop when a key or button bound to a selection channel (airportSelection,
	 * helicopterSelection, sceneSelection, utilitySelection) is switched on: opens that chooser,
	 * unless one is open already.
	 */
	public final void onSelectionChannel(final String channel)
	{
		// Runs later on the event thread, so selecting is only ever read and written there.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// A second request is dropped while an open call is still running.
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
					// Cleared in finally, so an exception from a chooser cannot block later
					// requests; an unknown channel name just sets and clears the flag.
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
	public final float getThrottleDisplayArea()
	{
		// Read from the settings on every call, so the value after a scroll is seen at once.
		return this.settings.getWindDisplayArea();
	}

	/** Place of the throttle display. */
	public final float getThrottleDisplayX()
	{
		return this.settings.getHudXWind();
	}

	/** Place of the throttle display. */
	public final float getThrottleDisplayY()
	{
		return this.settings.getHudYWind();
	}

	/** New area after a wheel turn: each step up grows it by 10 %, each step down shrinks it. */
	private static float scaleArea(float area, float scrollY)
	{
		// The area is multiplied by 1.1 to the power -scrollY: scrollY -1 gives ×1.1 and +1 gives
		// ÷1.1. For example area 10000 with scrollY -2 becomes 12100.
		float result = area * (float)Math.pow(1.1, -scrollY);
		// The area is clamped to 400..250000, which is a width of 20 to 500 for aspect 1.
		return Math.max(400f, Math.min(250000f, result));
	}

	/** Width and height of a widget of that area whose width is aspect times its height. */
	private float[] hudSize(float area, float aspect)
	{
		// width = sqrt(area × aspect); for example area 5000 with aspect 2 gives width 100. The
		// height is getEqualHeight of that width divided by aspect.
		float width = (float)Math.sqrt(area * aspect);
		return new float[] { width, this.hud.getCoordinatesConverter().getEqualHeight(width) / aspect };
	}

	/**
	 * Puts the widgets on the HUD at their kept places and sizes, the descent rate bottom left,
	 * and readies the throttle display (BladeEffectController) to appear on the first frame.
	 */
	private void createHud()
	{
		// The dual stick display uses aspect 2; the three gauges use aspect 1.
		float[] size = hudSize(this.settings.getHudArea(), 2f);
		this.stickWidget = new DualStickWidget(this.hud, this, AppSession.getInstance(), size[0], size[1]);
		size = hudSize(this.settings.getSideDisplayArea(), 1f);
		this.rudderWidget = new RudderWidget(this.hud, this, new RudderSettings(), size[0], size[1]);
		size = hudSize(this.settings.getSlipDisplayArea(), 1f);
		this.aileronWidget = new AileronWidget(this.hud, this, new AileronSettings(), size[0], size[1]);
		size = hudSize(this.settings.getStallDisplayArea(), 1f);
		this.tripleGaugeWidget = new TripleGaugeWidget(this.hud, this, new TripleGaugeSettings(), size[0], size[1]);
		// The widgets are built with their sizes first and then placed through ObjectRegistry at
		// the coordinates kept in the settings.
		ObjectRegistry registry = ObjectRegistry.getInstance();
		registry.add(this.stickWidget, this.settings.getHudXSticks(), this.settings.getHudYSticks());
		registry.add(this.rudderWidget, this.settings.getHudXSide(), this.settings.getHudYSide());
		registry.add(this.aileronWidget, this.settings.getHudXSlip(), this.settings.getHudYSlip());
		registry.add(this.tripleGaugeWidget, this.settings.getHudXStall(), this.settings.getHudYStall());
		this.descentRateLabel = new DescentRateLabel();
		// x is 10 and y is the HUD's vertical resolution minus 50, never below 0: 600 gives 550
		// and 30 gives 0.
		this.hud.addWidget(this.descentRateLabel, 10f, Math.max(0f, this.hud.getResolutionY() - 50f));
		BladeEffectController effects = BladeEffectController.getInstance();
		effects.setWorld(this);
		effects.setHud(this.hud);
		effects.setEffectSwitch(this.effectSwitch);
		BladeEffectController.requestIgnite();
	}

	/**
	 * One frame of the HUD, run by the loop: the throttle display, the sticks (dual stick display,
	 * rudder and aileron as a stick lever of unit length), rotor speed, stall and tail load
	 * (triple gauge) and the descent rate of the player's helicopter.
	 */
	public final void updateHud(long gameTime, long frameTime, TimingMode timingMode)
	{
		ControllerSet sticks = this.context.getControllerSet();
		if(sticks != null)
		{
			// Axes are scaled by 100 and truncated toward zero: 0.567 gives 56 and -0.567 gives
			// -56.
			this.stickWidget.setStickValues((int)(sticks.getPrimaryAxis() * 100f), (int)(sticks.getSteering() * 100f),
					(int)(sticks.getSecondaryAxis() * 100f), (int)(sticks.getTorqueAxis() * 100f));
			this.rudderWidget.setAngleFromStick(1f, sticks.getTorqueAxis());
			this.aileronWidget.setAngleFromStick(sticks.getPrimaryAxis(), 1f);
		}
		SceneObject player = this.context.getPlayerObject();
		// instanceof is false for null, so a player without a body skips this part.
		if(player != null && player.getPhysicsBody() instanceof FlightModel)
		{
			FlightModel body = (FlightModel)player.getPhysicsBody();
			BladeEffectController.setThrottle(body.getThrottle());
			this.tripleGaugeWidget.setGaugeValues(body.getRotorSpeedRatio(0), body.getStall(), body.getTailRotorLoad());
			// The y velocity is negated before display, so -3 is shown as 3.
			this.descentRateLabel.showDescentRate(-body.getVelocity().getY(), this.context);
		}
		// The effect controller is updated every frame, even without a player or a controller set.
		BladeEffectController.getInstance().update(gameTime, frameTime, timingMode);
	}

	/** Keeps the new place of a display and saves the settings. */
	private void storePosition(String part, float x, float y)
	{
		this.settings.setHudPosition(part, x, y);
		// Every drag saves the whole settings file.
		this.settings.saveAllSettings();
	}

	/** Keeps the new area of a display, resizes its widget (if given) and saves the settings. */
	private void storeArea(String part, float area, HudWidget widget, float aspect)
	{
		this.settings.setDisplayArea(part, area);
		// A null widget means only the area is stored; the widget takes the new size later on its
		// own.
		if(widget != null)
		{
			float[] size = hudSize(area, aspect);
			widget.setSize(size[0], size[1]);
		}
		this.settings.saveAllSettings();
	}

	public final void onDualStickWidgetMoved(float x, float y)
	{
		storePosition("Sticks", x, y);
	}

	public final void onDualStickWidgetScrolled(float scrollY)
	{
		// Aspect 2 matches the one createHud uses for this widget, so scrolling keeps its shape.
		storeArea("Sticks", scaleArea(this.settings.getHudArea(), scrollY), this.stickWidget, 2f);
	}

	public final void onTripleGaugeWidgetMoved(float x, float y)
	{
		storePosition("Stall", x, y);
	}

	public final void onTripleGaugeWidgetScrolled(float scrollY)
	{
		storeArea("Stall", scaleArea(this.settings.getStallDisplayArea(), scrollY), this.tripleGaugeWidget, 1f);
	}

	public final void onAileronWidgetMoved(float x, float y)
	{
		storePosition("Slip", x, y);
	}

	public final void onAileronWidgetScrolled(float scrollY)
	{
		storeArea("Slip", scaleArea(this.settings.getSlipDisplayArea(), scrollY), this.aileronWidget, 1f);
	}

	public final void onRudderWidgetMoved(float x, float y)
	{
		storePosition("Side", x, y);
	}

	public final void onRudderWidgetScrolled(float scrollY)
	{
		storeArea("Side", scaleArea(this.settings.getSideDisplayArea(), scrollY), this.rudderWidget, 1f);
	}

	public final void onThrottleWidgetMoved(float x, float y)
	{
		storePosition("Wind", x, y);
	}

	/** The throttle display takes its new size when BladeEffectController builds it again. */
	public final void onThrottleWidgetScrolled(float scrollY)
	{
		storeArea("Wind", scaleArea(this.settings.getWindDisplayArea(), scrollY), null, 1f);
	}
}
