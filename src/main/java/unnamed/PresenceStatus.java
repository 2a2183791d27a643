package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class specifies the presence status for a buddy.
 */
public final class PresenceStatus {
	public int presenceStatus;
	public String customPresenceStatusMessage;

	// Extension fields
	public boolean doNotDisturb;
	public int deviceType;

	/**
	 * isTyping is not written by writeData, so read always leaves it false.
	 */
	public boolean isTyping;
	public boolean isInvisibleTo;

	// dirty
	public boolean dirty = true;

	/**
	 * Shorthand with no message, no do-not-disturb and device type 0.
	 */
	public PresenceStatus(int presenceStatus) {
		this(presenceStatus, null, false, 0);
	}

	/**
	 * Construct a new PresenceStatus.
	 *
	 * @param presenceStatus int - predefined presence status.
	 * @param customPresenceStatusMessage String - custom string.
	 */
	public PresenceStatus(int presenceStatus, String customPresenceStatusMessage, boolean doNotDisturb,
			int deviceType) {
		this.presenceStatus = presenceStatus;
		this.customPresenceStatusMessage = customPresenceStatusMessage;
		this.doNotDisturb = doNotDisturb;
		this.deviceType = deviceType;
		this.isTyping = false;
	}

	public PresenceStatus(PresenceStatus pStatus) {
		// dirty is not copied, so every copy starts dirty.
		presenceStatus = pStatus.presenceStatus;
		customPresenceStatusMessage = pStatus.customPresenceStatusMessage;
		doNotDisturb = pStatus.doNotDisturb;
		deviceType = pStatus.deviceType;
		isTyping = pStatus.isTyping;
		isInvisibleTo = pStatus.isInvisibleTo;
	}

	/**
	 * Sets the Presence Status Message.
	 *
	 * @param newStatus The customPresenceStatusMessage to set
	 */
	public final void setCustomPresenceStatusMessage(String newStatus) {
		// Only a real change marks dirty. Setting an equal message, or one empty message over
		// another, leaves the flag as it was.
		if (isMessageChanged(newStatus)) {
			dirty = true;
		}
		customPresenceStatusMessage = newStatus;

	}

	/**
	 * Tells whether the given message differs from the current one; two empty messages count as equal.
	 *
	 * @return boolean
	 * @param newStatus java.lang.String
	 */
	private boolean isMessageChanged(String newStatus) {
		// incomming status is empty and the old is empty
		if (StringUtil.isEmpty(newStatus) && StringUtil.isEmpty(customPresenceStatusMessage)) {
			return false;
		}// end empty matches
		else {
			// if the texts do not match, we change
			if (!StringUtil.equalsText(customPresenceStatusMessage, newStatus)) {
				return true;
			}// end change

		}// end check for equality when not null or blank
		return false;
	}// end isMessageChanged(String newStatus)

	/**
	 * Sets the deviceType.
	 *
	 * @param deviceType The deviceType to set
	 */
	public final void setDeviceType(int deviceType) {
		if (this.deviceType != deviceType) {
			dirty = true;
		}
		this.deviceType = deviceType;
	}

	/**
	 * Sets the doNotDisturb.
	 *
	 * @param doNotDisturb The doNotDisturb to set
	 */
	public final void setDoNotDisturb(boolean doNotDisturb) {
		if (this.doNotDisturb != doNotDisturb) {
			dirty = true;
		}
		this.doNotDisturb = doNotDisturb;
	}

	/**
	 * Sets the presenceStatus.
	 *
	 * @param presenceStatus The presenceStatus to set
	 */
	public final void setPresenceStatus(int presenceStatus) {
		if (this.presenceStatus != presenceStatus) {
			dirty = true;
		}
		this.presenceStatus = presenceStatus;
	}

	/**
	 * Sets the isInvisibleTo.
	 *
	 * @param isInvisibleTo The isInvisibleTo to set
	 */
	public final void setInvisibleTo(boolean isInvisibleTo) {
		if (this.isInvisibleTo != isInvisibleTo) {
			dirty = true;
		}
		this.isInvisibleTo = isInvisibleTo;
	}

	/**
	 * @return java.lang.String
	 */
	public final String toString() {
		StringBuffer toStr = new StringBuffer();
		toStr.append("PresenceStatus[");
		toStr.append("presenceStatus: ").append(presenceStatus);
		toStr.append(", customPresenceStatusMessage: ").append(customPresenceStatusMessage);
		toStr.append(", doNotDisturb: ").append(doNotDisturb);
		toStr.append(", deviceType: ").append(deviceType);
		toStr.append(", isTyping: ").append(isTyping);
		toStr.append(", isInvisibleTo: ").append(isInvisibleTo);
		toStr.append("]");
		return toStr.toString();
	}// end method

	/**
	 * Compares isTyping even though it is not persisted, so a status read back never equals one
	 * that is typing. Messages compare as in isMessageChanged, so two empty messages are equal.
	 */
	public final boolean equals(Object obj) {
		if (obj == this) {
			return (true);
		}
		if (obj instanceof PresenceStatus) {
			PresenceStatus ps = (PresenceStatus) obj;
			if ((this.presenceStatus == ps.presenceStatus)
					&& (this.doNotDisturb == ps.doNotDisturb) && (this.isInvisibleTo == ps.isInvisibleTo)
					&& (this.isTyping == ps.isTyping)
					&& (this.deviceType == ps.deviceType)
					&& !isMessageChanged(ps.customPresenceStatusMessage))
				return true;
			else
				return false;
		}// end instanceof check
		else {
			return false;
		}

	}// end method

	// ----------------------------------------------------------------------------
	//
	// RMS Serialization Utility Methods
	//
	// ----------------------------------------------------------------------------
	public final void write(DataOutputStream dos, ByteArrayOutputStream bos) {
		try {
			writeData(dos, bos);
		} catch (IOException e) {
			DebugLog.logException(e);
		}
	}// end write(DataOutputStream dos, ByteArrayOutputStream bos)

	/**
	 * Nothing is written when either stream is null. Field order must match read: version, status,
	 * message, do-not-disturb, device type, invisible flag.
	 */
	private void writeData(DataOutputStream dos, ByteArrayOutputStream bos) throws IOException {
		if ((dos == null) || (bos == null))
			return;
		// serialize
		int major = 1;
		// Version 1; read rejects anything higher.
		dos.writeInt(major);
		dos.writeInt(presenceStatus);
		ByteUtils.writeString(dos, customPresenceStatusMessage);
		dos.writeBoolean(doNotDisturb);
		dos.writeInt(deviceType);
		dos.writeBoolean(isInvisibleTo);

	}// end writeData(DataOutputStream dos, ByteArrayOutputStream bos)

	// de-serialize method
	public final static PresenceStatus read(DataInputStream dis) {
		try {
			// Returns null when the stream ends early, fails, or carries a version above 1.
			PresenceStatus status = new PresenceStatus(-1);
			int major = 1;
			major = dis.readInt();
			if (major > 1)
				throw new IOException();

			status.presenceStatus = dis.readInt();
			status.customPresenceStatusMessage = dis.readUTF();
			status.doNotDisturb = dis.readBoolean();
			status.deviceType = dis.readInt();
			status.isInvisibleTo = dis.readBoolean();
			status.dirty = false;// not dirty since data read from persistent store

			return status;
		} catch (IOException ioe) {
			DebugLog.logException(ioe);
			return null;
		}
	}// end method

}// end PresenceStatus
