/*
 * Applies network messages on its own thread: enqueue puts them in a 100-slot ring buffer and run
 * drains it, updating the player map, the last-seen array and, when a world is present, the scene.
 * A description message creates or refreshes a player entry and loads that player's helicopter
 * model, a state message removes one player, a reset removes all, a scene description loads the
 * scene and an address message is passed to LicenseChecker. The last-seen array is indexed by
 * player id plus one, the layout TimeoutWatcher reads. After a stop request, run finishes the
 * queued messages and then removes every player.
 */
package app.net.session;

import Messages.PlayerAndHelicopterDescriptionMessage;
import Messages.SceneDescriptionMessage;
import Messages.YourIpMessage;

import com.captiveimagination.jgn.message.Message;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openmali.vecmath2.Point3f;

import app.demo.session.AppContext;
import app.paths.ModelCatalog;
import app.scene.HelicopterEvent;
import app.scene.SceneObject;
import app.scene.SceneState;
import app.scene.loader.ModelFactory;

public final class MessageProcessor extends Thread {
	private HashMap players;
	private AppContext world;

	private ConnectionType mode;

	private volatile boolean stopRequested;

	private Message[] queue;
	/**
	 * Maps a player id to the slot holding that player's newest queued message; each slot is
	 * mapped by at most one id.
	 */
	private HashMap queueIndexById;
	private long[] lastSeenTimes;

	private volatile int writeIndex;
	private int readIndex;

	public MessageProcessor(HashMap players, long[] lastSeenTimes,
			AppContext world, ConnectionType mode) {
		this.players = players;
		this.world = world;
		this.mode = mode;
		this.lastSeenTimes = lastSeenTimes;
		this.stopRequested = false;
		this.queue = new Message[100];
		this.queueIndexById = new HashMap();
		this.writeIndex = 0;
		this.readIndex = 0;
	}

	// ring buffer; a newer message for the same player replaces the queued one
	public final void enqueue(Message msg) {
		// -100 marks a message without a player id; such messages are never coalesced.
		short playerId = -100;
		if ((msg instanceof PlayerAndHelicopterDescriptionMessage))
			playerId = ((PlayerAndHelicopterDescriptionMessage) msg).id;
		else if ((msg instanceof PlayerStateMessage))
			playerId = ((PlayerStateMessage) msg).playerId;
		// The older queued message for the same player is nulled, so run skips it and only the
		// newest is applied.
		if ((playerId > -100) && (this.queueIndexById.containsKey(Short.valueOf(playerId))))
			this.queue[((Integer) this.queueIndexById.get(Short.valueOf(playerId)))
					.intValue()] = null;
		// The slot written now no longer holds the message of a player still mapped to it.
		this.queueIndexById.values().remove(Integer.valueOf(this.writeIndex));
		this.queue[this.writeIndex] = msg;
		if (playerId > -100)
			this.queueIndexById.put(Short.valueOf(playerId),
					Integer.valueOf(this.writeIndex));
		this.writeIndex += 1;
		if (this.writeIndex == 100)
			this.writeIndex = 0;
	}

	public final void requestStop() {
		this.stopRequested = true;
	}

	@Override
	public final void run() {
		// Loops while messages remain or no stop is requested, so a stop ends the thread only once
		// readIndex has caught up with writeIndex; an empty buffer is polled every 10 ms.
		while ((this.readIndex != this.writeIndex) || (!this.stopRequested)) {
			if (this.readIndex == this.writeIndex) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			} else {
				Message msg = this.queue[this.readIndex];
				this.readIndex += 1;
				if (this.readIndex == 100)
					this.readIndex = 0;
				// A null slot is a message replaced by a newer one for the same player.
				if (msg != null)
					if ((msg instanceof PlayerAndHelicopterDescriptionMessage)) {
						PlayerAndHelicopterDescriptionMessage playerInfoMsg = (PlayerAndHelicopterDescriptionMessage) msg;
						// Description messages are ignored while LicenseChecker reports closing.
						if (!LicenseChecker.getInstance().isClosing()) {
							short playerID = playerInfoMsg.id;
							String helicopterPath = playerInfoMsg.helicopterPath;
							// Keeps the path up to the second slash plus the part from the last
							// slash. For "a/b/c/d/x.obj": firstSlash 1, secondSlash 3, lastSlash
							// 7, giving "a/b/x.obj". With one slash, as in "a/x", indexOf returns
							// -1, so secondSlash equals firstSlash and lastSlash and nothing
							// changes; with two slashes the second is the last and nothing changes
							// either.
							int firstSlash;
							if ((helicopterPath != null)
									&& ((firstSlash = helicopterPath
											.indexOf('/')) >= 0)) {
								int secondSlash = firstSlash + 1
										+ helicopterPath.substring(
												firstSlash + 1).indexOf('/');
								if (secondSlash >= 0) {
									int lastSlash = helicopterPath
											.lastIndexOf('/');
									if ((lastSlash != -1)
											&& (lastSlash != secondSlash))
										playerInfoMsg.helicopterPath = (helicopterPath
												.substring(0, secondSlash) + helicopterPath
												.substring(lastSlash,
														helicopterPath.length()));
								}
							}
							PlayerInfo newInfo = new PlayerInfo(
									playerInfoMsg);
							// A known player with the same name either sent nothing new (no
							// helicopter on either side) or kept the same helicopter, where only a
							// changed appearance is applied to the entry and its scene object. Any
							// other difference falls through and rebuilds the entry.
							if ((this.players.containsKey(playerID))
									&& (((PilotEntry) this.players.get(playerID)).info
											.getPlayerName().equals(newInfo.getPlayerName()))) {
								if ((((PilotEntry) this.players.get(playerID)).info
										.getHelicopterPath() == null)
										&& (newInfo.getHelicopterPath() == null))
									continue;
								if ((((PilotEntry) this.players.get(playerID)).info
										.getHelicopterPath() != null)
										&& (newInfo.getHelicopterPath() != null)
										&& (((PilotEntry) this.players.get(playerID)).info
												.getHelicopterPath().equals(
														newInfo.getHelicopterPath()))) {
									// same helicopter: only the appearance may have changed
									if (!((PilotEntry) this.players.get(playerID)).info
											.getAppearance().equals(newInfo.getAppearance())) {
										if (((PilotEntry) this.players.get(playerID)).sceneObject != null)
											((PilotEntry) this.players.get(playerID)).sceneObject
													.parseAppearance(newInfo.getAppearance());
										((PilotEntry) this.players.get(playerID)).info
												.setAppearance(newInfo.getAppearance());
									}
									continue;
								}
							}
							short playerId = newInfo.getId();
							// Ids whose slot falls outside lastSeenTimes are dropped before
							// anything is registered.
							if (!hasSlot(playerId))
								continue;
							if (this.players.containsKey(playerId))
								removePlayer(playerId, false, false);
							PilotEntry newEntry = new PilotEntry();
							newEntry.info = newInfo;
							// The status holder runs in extended mode for the three client-server
							// types and in plain mode for peer-to-peer.
							newEntry.statusHolder = new StatusHolder(
									(this.mode == ConnectionType.TCP_CLIENT_SERVER)
											|| (this.mode == ConnectionType.TCP_UDP_CLIENT_SERVER)
											|| (this.mode == ConnectionType.UDP_CLIENT_SERVER),
									playerId, this.world);
							newEntry.sceneObject = null;
							newEntry.modelMissing = false;
							this.players.put(playerId, newEntry);
							// Game time when a world exists, otherwise wall-clock time, the same
							// choice TimeoutWatcher makes, so both compare values from one clock.
							if (this.world != null)
								this.lastSeenTimes[(playerId + 1)] = (this.world
										.getGameMilliTime());
							else
								this.lastSeenTimes[(playerId + 1)] = Calendar
										.getInstance().getTimeInMillis();
							if (this.world != null) {
								if (newInfo.getHelicopterPath() != null) {
									newInfo.setLoading(true);
									LicenseChecker.getInstance().refreshView();
									boolean ok = false;
									SceneObject helicopter = null;
									try {
										// Only paths known to the model catalog are loaded; an
										// unknown path leaves helicopter null and takes the
										// failure branch.
										if (ModelCatalog.isKnownModel(newInfo.getHelicopterPath())) {
											helicopter = ModelFactory.loadModel(
													newInfo.getHelicopterPath(),
													"Helicopter", false,
													this.world, false,
													true);
										}
										if (helicopter != null) {
											helicopter.parseAppearance(newInfo
													.getAppearance());
											helicopter.reset(false);
											// The physics body gets the status holder stored under
											// the message's id in LicenseChecker's player map.
											helicopter.getPhysicsBody().setStatusHolder(
													((PilotEntry) LicenseChecker
															.getInstance().getPlayers().get(
																	Short.valueOf(playerID))).statusHolder);
											this.world
													.addHelicopter(new HelicopterEvent(
															helicopter,
															this.world.getSceneRoot()));
											helicopter.applyCollisions();
											ok = true;
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									// A failed or throwing load leaves sceneObject null and marks
									// the model missing, but the player stays registered.
									if (ok) {
										((PilotEntry) this.players
												.get(playerID)).sceneObject = helicopter;
									} else {
										String msgtext = "The Helicopter "
												+ newInfo.getHelicopterPath()
												+ " of "
												+ newInfo.getPlayerName()
												+ " is not available on your computer.\n"
												+ "Update your model library and reload the remote helicopters.";
										LicenseChecker.getInstance().showMessage("System",
												msgtext, true);
										((PilotEntry) this.players
												.get(playerID)).modelMissing = true;
									}
								}
								// Cleared whether or not the load succeeded.
								newInfo.setLoading(false);
								LicenseChecker.getInstance().refreshView();
							}
							LicenseChecker.getInstance().updatePlayerList();
							LicenseChecker.getInstance().fireEvent("update");
						}
					} else if ((msg instanceof PlayerStateMessage)) {
						// The message's notify and check flags pass straight through to
						// removePlayer.
						removePlayer(((PlayerStateMessage) msg).playerId,
								((PlayerStateMessage) msg).notify,
								((PlayerStateMessage) msg).check);
					} else if ((msg instanceof ResetMessage)) {
						removeAllPlayers();
					} else if ((msg instanceof SceneDescriptionMessage)) {
						SceneDescriptionMessage sceneMessage = (SceneDescriptionMessage) msg;
						if (this.world != null) {
							SceneState scene = new SceneState();
							scene.applyDescription(sceneMessage);
							if (scene.loadScene(this.world)) {
								this.world.getPlayerStart().setPosition(
										new Point3f(sceneMessage.startPositionX,
												sceneMessage.startPositionY,
												sceneMessage.startPositionZ));
								LicenseChecker.getInstance().setSceneLoaded(true);
							} else {
								LicenseChecker.getInstance().setSceneLoaded(false);
							}
						}
					} else if ((msg instanceof YourIpMessage)) {
						LicenseChecker.getInstance()
								.setYourIp((YourIpMessage) msg);
					}
			}
		}
		removeAllPlayers();
	}

	/**
	 * Slot is id plus one; with 33 entries, ids -1 through 31 pass, and -2 gives slot -1 and
	 * fails.
	 */
	private boolean hasSlot(short playerID) {
		int slot = playerID + 1;
		return (slot >= 0) && (slot < this.lastSeenTimes.length);
	}

	/**
	 * Does nothing for an unknown id. Otherwise it detaches the helicopter from the world and
	 * clears its status holder before dropping the entry, and writes -1 to the last-seen slot,
	 * which TimeoutWatcher skips because it only checks values above zero.
	 */
	private void removePlayer(short playerID, boolean notify, boolean check) {
		if (this.players.containsKey(Short.valueOf(playerID))) {
			if (this.world != null) {
				SceneObject helicopter = ((PilotEntry) this.players
						.get(Short.valueOf(playerID))).sceneObject;
				if (helicopter != null) {
					this.world.removeHelicopter(new HelicopterEvent(helicopter, this.world.getSceneRoot()));
					helicopter.getPhysicsBody().setStatusHolder(null);
				}
			}
			this.players.remove(Short.valueOf(playerID));
			this.lastSeenTimes[(playerID + 1)] = -1L;
			LicenseChecker.getInstance().updatePlayerList();
			if (this.world != null)
				LicenseChecker.getInstance().refreshView();
			LicenseChecker.getInstance().fireEvent("update");
			if (notify)
				LicenseChecker.getInstance().notifyRemoval(playerID);
			if (check)
				LicenseChecker.getInstance().checkRemoval(playerID);
		}
	}

	private void removeAllPlayers() {
		if (this.players != null)
			while (this.players.size() > 0) {
				// A fresh iterator is taken on each pass because removePlayer changes the map,
				// which would invalidate an iterator held across the removal.
				Iterator iterator = this.players.entrySet().iterator();
				Map.Entry entry = (Map.Entry) iterator.next();
				short playerID = ((Short) entry.getKey()).shortValue();
				removePlayer(playerID, false, false);
			}
		LicenseChecker.getInstance().updatePlayerList();
		if (this.world != null)
			LicenseChecker.getInstance().refreshView();
	}
}
