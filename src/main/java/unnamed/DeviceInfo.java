package unnamed;

/**
 * Platform-specific account, contact-flag and count queries. Implementations may return constants,
 * as TethysDeviceInfo does for getDefaultCount.
 */
public interface DeviceInfo {
	public abstract String getUserName();

	public abstract String getPassword();

	public abstract String getAddress();

	public abstract String getPlatform();

	public abstract String getStatusMessage();

	public abstract String getPhotoUrl();

	public abstract String getNickname();

	public abstract boolean isOnline();

	public abstract boolean isFavorite();

	public abstract boolean isPending();

	public abstract boolean isBlocked();

	public abstract boolean isHidden();

	public abstract int getDefaultCount(boolean flag);

	public abstract int getOffsetFor(int index);

	public abstract int getIndexFor(int index);

	public abstract int getCountFor(int index);

	public abstract int getSortOrder();

	public abstract int getExtraCode();

	public abstract boolean isEmpty();

	public abstract int getStatusForCode(int code);
}
