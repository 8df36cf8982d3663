/*
 * Holds a scene's environment and utility entries, and converts them to and from a
 * SceneDescriptionMessage. buildSceneDescription packs this state into a message and adds a start
 * position for one player. applyDescription replaces the state from a received message. loadScene
 * then loads that environment and its utilities through the session. setEnvironment or
 * applyDescription must run before buildSceneDescription, which reads the environment without a
 * null check.
 */
package app.scene;

import Messages.SceneDescriptionMessage;

import java.util.ArrayList;
import java.util.Iterator;

import app.demo.session.AppContext;
import app.dialog.ErrorDialog;
import app.paths.ModelCatalog;
import app.util.PathResolver;
import app.settings.LevelFile;
import app.ui.ProgressDialog;
import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;

public final class SceneState {
	
	private EnvironmentInfo environment = null;
	
	/**
	 * Holds UtilityEntry objects; the message arrays and the loading loop both follow this list's
	 * order.
	 */
	private ArrayList utilities = new ArrayList();
	
	public SceneState() {
	}
	
	public final void setEnvironment(EnvironmentInfo environment) {
		this.environment = environment;
	}
	
	public final EnvironmentInfo getEnvironment() {
		return environment;
	}
	
	public final void clearUtilities() {
		utilities.clear();
	}
	
	public final void addUtility(UtilityEntry utility) {
		utilities.add(utility);
	}
	
	public final SceneDescriptionMessage buildSceneDescription(short playerId, AppContext session) {
		Point3f pos;
		SceneDescriptionMessage msg = new SceneDescriptionMessage();
		msg.environmentFile = environment.getFile();
		msg.environmentType = environment.getType();
		// All five utility arrays share one index, so entry idx of each describes the same
		// utility.
		int utilityCount = utilities.size();
		msg.utilityFile = new String[utilityCount];
		msg.utilityType = new String[utilityCount];
		msg.utilityPosX = new float[utilityCount];
		msg.utilityPosY = new float[utilityCount];
		msg.utilityPosZ = new float[utilityCount];
		int idx = 0;
		for (Iterator it = utilities.listIterator(); it.hasNext();) {
			UtilityEntry util = (UtilityEntry) it.next();
			msg.utilityFile[idx] = util.getFile();
			msg.utilityType[idx] = util.getType();
			msg.utilityPosX[idx] = util.getPosition()[0];
			msg.utilityPosY[idx] = util.getPosition()[1];
			msg.utilityPosZ[idx] = util.getPosition()[2];
			++idx;
		}
		String envName = environment.getFile();
		String envType = environment.getType();
		// Start position arranged around the catalog's start point
		if (session != null) {
			pos = ModelCatalog.getStartPosition();
			float offsets[] = new float[] { 1.0f, 0.0f, 0.0f, 1.0f };
			float r = FastMath.sqrt((pos.getX() * pos.getX()) + (pos.getZ() * pos.getZ()));
			// A start point at the origin has no direction, so the radius becomes 5, with X as the
			// perpendicular and Z as the direction.
			if (r <= 0.0f) {
				r = 5.0f;
				offsets[0] = 1.0f;
				offsets[1] = 0.0f;
				offsets[2] = 0.0f;
				offsets[3] = 1.0f;
			}
			else {
				// The direction is the unit vector from the origin to the start point in XZ, and
				// the perpendicular is that vector turned a quarter turn; for example, start (3,
				// 4) gives r 5, direction (0.6, 0.8) and perpendicular (-0.8, 0.6).
				offsets[2] = pos.getX() / r;
				offsets[3] = pos.getZ() / r;
				offsets[0] = -pos.getZ() / r;
				offsets[1] = pos.getX() / r;
			}

			// The result is start + r·cos(a)·perpendicular + r·sin(a)·direction with Y forced to
			// 0, so the helicopters start on a half circle around the start point.
			float angle = 0.0f;
			// Players 0 to 4 take angles 0, 2, 4, 6 and 8, spanning 0 to pi; in the example above,
			// player 2 gets pi/2 and lands at start + 5·direction = (6, 8).
			if (playerId <= 4) {
				// first row:
				angle = playerId * 2;
			}
			else {
				// Later players fill rows of nine, at r times 2, 3 and so on, with angles 0 to 8;
				// player 14 starts row 3 at angle 0.
				float rowSz = 9;
				int row = 2 + (playerId - 5) / (int) rowSz;
				r *= row;
				angle = playerId - 5;
				angle = angle % rowSz;
			}

			// angle steps of pi/8
			pos = new Point3f(pos.getX() + (((r * FastMath.cos(0.3926991f * angle)) * offsets[0]) + ((r * FastMath.sin(0.3926991f * angle))
				* offsets[2])), 0.0f, pos.getZ() + (((r * FastMath.cos(0.3926991f * angle)) * offsets[1]) + ((r * FastMath.sin(0.3926991f * angle))
				* offsets[3])));
		}
		// Start position from the environment's level file
		else {
			// pos stays null when the path does not resolve, which leads to the fixed default
			// below.
			pos = null;
			String envFileName = PathResolver.resolve(envName, envType);
			if (envFileName != null) {
				LevelFile levelFile = new LevelFile(envFileName);
				pos = levelFile.getStartPosition(playerId);
			}
		}
		if (pos != null) {
			msg.startPositionX = pos.getX();
			msg.startPositionY = pos.getY();
			msg.startPositionZ = pos.getZ();
		}
		else {
			msg.startPositionX = 4.0f;
			msg.startPositionY = 0.0f;
			msg.startPositionZ = -5.0f;
		}
		return msg;
	}
	
	/**
	 * Discards the current environment and utilities; every utility array in msg must be at least
	 * as long as utilityFile.
	 */
	public final void applyDescription(SceneDescriptionMessage msg) {
		environment = new EnvironmentInfo(msg.environmentFile, msg.environmentType);
		utilities.clear();
		for (int idx = 0; idx < msg.utilityFile.length; ++idx) {
			UtilityEntry util = new UtilityEntry(msg.utilityFile[idx], msg.utilityType[idx], msg.utilityPosX[idx], msg.utilityPosY[idx], msg.utilityPosZ[idx]);
			utilities.add(util);
		}
	}
	
	/**
	 * session must be non-null. Returns false after an error dialog when the environment differs
	 * from the catalog's or waitForScene fails, and returns true with no environment set.
	 */
	public final boolean loadScene(AppContext session) {
		boolean ok = true;
		ProgressDialog dlg = new ProgressDialog(session.getFrame(), "Scene", "from Server");
		dlg.setVisible(true);
		session.setBusy(true);
		if (environment != null) {
			// Names are compared ignoring case, with only the catalog name trimmed.
			if (environment.getFile().equalsIgnoreCase(ModelCatalog.getEnvironmentName().trim())) {
				ok = session.waitForScene(environment.getType(), dlg, 80);
			}
			else {
				ok = false;
			}
			if (!ok) {
				dlg.setVisible(false);
				String msg = "The online simulation requires the scene " + environment.getFile() + ",\n which is not available. Install the required file and reconnect.";
				new ErrorDialog(session.getFrame(), msg);
				return false;
			}
			// Utilities load in list order, after the scene is ready and before finishLoading.
			if (utilities != null) {
				for (int idx = 0; idx < utilities.size(); ++idx) {
					session.loadUtility((UtilityEntry) utilities.get(idx));
				}
			}
			dlg.setProgress(10);
			session.finishLoading();
			dlg.setVisible(false);
		}
		else {
			session.finishLoading();
			dlg.setVisible(false);
		}
		return ok;
	}
	
}
