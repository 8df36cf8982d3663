/*
 * Keeps the newest remote flight status of one player and hands it out as a RemoteStatus. Three
 * update overloads accept three status message formats and share one timestamp, so a message of
 * any format is kept only when its time is later than the latest one accepted. copyTo copies the
 * kept values into a caller's object and clears the updated flag. Every method is synchronized, so
 * a reader never sees a half-stored update.
 */
package app.net.session;

import Messages.RemoteStatus;
import Messages.RemoteStatusMessage;
import Messages.RemoteStatusMessage21;

import app.demo.session.AppContext;

public final class StatusHolder {
	/**
	 * -1 lets the first status with a time of 0 or more be accepted.
	 */
	private long latestTime = -1L;
	private RemoteStatus lastStatus = null;
	private RemoteStatusMessage lastStatusMessage = null;
	private RemoteStatusMessage21 lastStatusMessage21 = null;
	/**
	 * True after an accepted update until the next copyTo.
	 */
	private boolean updated;
	/**
	 * Chooses what copyTo reads: the two message formats when true, the plain RemoteStatus when
	 * false.
	 */
	private boolean extendedWorld;

	public StatusHolder(boolean extendedWorld, short playerID, AppContext context) {
		this.extendedWorld = extendedWorld;
	}

	public final synchronized void update(RemoteStatus status) {
		long recvTime = status.time;
		// Strictly later only: a repeated or out-of-order status with an equal or earlier time is
		// dropped, even when its format differs from the stored one.
		if (recvTime > this.latestTime) {
			this.lastStatus = status;
			this.latestTime = recvTime;
			this.updated = true;
		}
	}

	/**
	 * Same rule as the other overloads; only the field that is written differs.
	 */
	public final synchronized void update(RemoteStatusMessage status) {
		long recvTime = status.time;
		if (recvTime > this.latestTime) {
			this.lastStatusMessage = status;
			this.latestTime = recvTime;
			this.updated = true;
		}
	}

	public final synchronized void update(RemoteStatusMessage21 status) {
		long recvTime = status.time;
		if (recvTime > this.latestTime) {
			this.lastStatusMessage21 = status;
			this.latestTime = recvTime;
			this.updated = true;
		}
	}

	public final synchronized boolean isUpdated() {
		return this.updated;
	}

	/**
	 * Overwrites the fields of the given object instead of returning a new one. In extended mode
	 * it prefers a RemoteStatusMessage21 whenever one has arrived and otherwise reads the
	 * RemoteStatusMessage, so at least one of them must have arrived before the call; in plain
	 * mode a RemoteStatus must have arrived.
	 */
	public final synchronized void copyTo(RemoteStatus status) {
		if (this.extendedWorld) {
			if (this.lastStatusMessage21 != null) {
				status.playerID = this.lastStatusMessage21.playerID;
				status.rot00 = this.lastStatusMessage21.rot00;
				status.rot01 = this.lastStatusMessage21.rot01;
				status.rot02 = this.lastStatusMessage21.rot02;
				status.rot10 = this.lastStatusMessage21.rot10;
				status.rot11 = this.lastStatusMessage21.rot11;
				status.rot12 = this.lastStatusMessage21.rot12;
				status.rot20 = this.lastStatusMessage21.rot20;
				status.rot21 = this.lastStatusMessage21.rot21;
				status.rot22 = this.lastStatusMessage21.rot22;
				status.posX = this.lastStatusMessage21.posX;
				status.posY = this.lastStatusMessage21.posY;
				status.posZ = this.lastStatusMessage21.posZ;
				status.velX = this.lastStatusMessage21.velX;
				status.velY = this.lastStatusMessage21.velY;
				status.velZ = this.lastStatusMessage21.velZ;
				status.efX = this.lastStatusMessage21.efX;
				status.efY = this.lastStatusMessage21.efY;
				status.efZ = this.lastStatusMessage21.efZ;
				status.pitch = this.lastStatusMessage21.pitch;
				status.nick = this.lastStatusMessage21.nick;
				status.roll = this.lastStatusMessage21.roll;
				status.yaw = this.lastStatusMessage21.yaw;
				status.relativeOmegaRotor = this.lastStatusMessage21.relativeOmegaRotor;
				status.relativeOmegaRotorAxis = this.lastStatusMessage21.relativeOmegaRotorAxis;
				status.stallRateForSound = this.lastStatusMessage21.stallRateForSound;
				status.stallRateForDisplay = this.lastStatusMessage21.stallRateForDisplay;
				status.tailSaturationForSound = this.lastStatusMessage21.tailSaturationForSound;
				status.tailSaturationForDisplay = this.lastStatusMessage21.tailSaturationForDisplay;
				status.isCrashing = this.lastStatusMessage21.isCrashing;
				status.time = this.lastStatusMessage21.time;
			} else {
				status.playerID = this.lastStatusMessage.playerID;
				status.rot00 = this.lastStatusMessage.rot00;
				status.rot01 = this.lastStatusMessage.rot01;
				status.rot02 = this.lastStatusMessage.rot02;
				status.rot10 = this.lastStatusMessage.rot10;
				status.rot11 = this.lastStatusMessage.rot11;
				status.rot12 = this.lastStatusMessage.rot12;
				status.rot20 = this.lastStatusMessage.rot20;
				status.rot21 = this.lastStatusMessage.rot21;
				status.rot22 = this.lastStatusMessage.rot22;
				status.posX = this.lastStatusMessage.posX;
				status.posY = this.lastStatusMessage.posY;
				status.posZ = this.lastStatusMessage.posZ;
				status.velX = this.lastStatusMessage.velX;
				status.velY = this.lastStatusMessage.velY;
				status.velZ = this.lastStatusMessage.velZ;
				// this message type carries no effector values, so efX/efY/efZ
				// are left unchanged
				status.pitch = this.lastStatusMessage.pitch;
				status.nick = this.lastStatusMessage.nick;
				status.roll = this.lastStatusMessage.roll;
				status.yaw = this.lastStatusMessage.yaw;
				status.relativeOmegaRotor = this.lastStatusMessage.relativeOmegaRotor;
				status.relativeOmegaRotorAxis = this.lastStatusMessage.relativeOmegaRotorAxis;
				// The older format has a single stall rate, used here for sound; the display stall
				// rate and both tail saturations are set to zero.
				status.stallRateForSound = this.lastStatusMessage.stallRate;
				status.stallRateForDisplay = 0.0f;
				status.tailSaturationForSound = 0.0f;
				status.tailSaturationForDisplay = 0.0f;
				status.isCrashing = this.lastStatusMessage.isCrashing;
				status.time = this.lastStatusMessage.time;
			}
		} else {
			status.playerID = this.lastStatus.playerID;
			status.rot00 = this.lastStatus.rot00;
			status.rot01 = this.lastStatus.rot01;
			status.rot02 = this.lastStatus.rot02;
			status.rot10 = this.lastStatus.rot10;
			status.rot11 = this.lastStatus.rot11;
			status.rot12 = this.lastStatus.rot12;
			status.rot20 = this.lastStatus.rot20;
			status.rot21 = this.lastStatus.rot21;
			status.rot22 = this.lastStatus.rot22;
			status.posX = this.lastStatus.posX;
			status.posY = this.lastStatus.posY;
			status.posZ = this.lastStatus.posZ;
			status.velX = this.lastStatus.velX;
			status.velY = this.lastStatus.velY;
			status.velZ = this.lastStatus.velZ;
			status.efX = this.lastStatus.efX;
			status.efY = this.lastStatus.efY;
			status.efZ = this.lastStatus.efZ;
			status.pitch = this.lastStatus.pitch;
			status.nick = this.lastStatus.nick;
			status.roll = this.lastStatus.roll;
			status.yaw = this.lastStatus.yaw;
			status.relativeOmegaRotor = this.lastStatus.relativeOmegaRotor;
			status.relativeOmegaRotorAxis = this.lastStatus.relativeOmegaRotorAxis;
			status.stallRateForSound = this.lastStatus.stallRateForSound;
			status.stallRateForDisplay = this.lastStatus.stallRateForDisplay;
			status.tailSaturationForSound = this.lastStatus.tailSaturationForSound;
			status.tailSaturationForDisplay = this.lastStatus.tailSaturationForDisplay;
			status.isCrashing = this.lastStatus.isCrashing;
			status.time = this.lastStatus.time;
		}
		// Clearing here lets isUpdated tell a caller whether new data arrived since its last copy.
		this.updated = false;
	}

}
