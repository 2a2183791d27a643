/*
 * Declares the queries a device-specific class answers: strings about the user and handset (name,
 * password, platform, locale, model, firmware, numbers), boolean state flags, and integer lookups
 * keyed by an index, a code or a key code. TethysDeviceInfo in this document implements it
 * alongside DeviceInfo2; it supplies the platform from a system property with a fixed fallback and
 * a fixed default count. Callers get values only through these methods, so each implementation
 * decides how they are derived.
 */
package unnamed;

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

	/**
	 * TethysDeviceInfo returns 242 here for either value of flag.
	 */
	public abstract int getDefaultCount(boolean flag);

	public abstract int getOffsetFor(int index);

	public abstract int getIndexFor(int index);

	public abstract int getCountFor(int index);

	public abstract int getSortOrder();

	public abstract int getExtraCode();

	public abstract boolean isEmpty();

	public abstract int getStatusForCode(int code);

	public abstract String getLanguage();

	public abstract String getLocale();

	public abstract String getLanguageId();

	public abstract String getCountryCode();

	public abstract String getModel();

	public abstract String getFirmware();

	public abstract String getNumber();

	public abstract String getAltNumber();

	public abstract int getAction(int keyCode);

	public abstract int toLower(int keyCode);

	public abstract int toAlternate(int keyCode);

	public abstract int getTextColor(boolean light);

	public abstract int getExtraInfo();

	public abstract String getSku();

	public abstract int getLineHeight();

	public abstract int getColumns();

	public abstract int getRows();

	public abstract boolean hasMore();

	public abstract int nextChar(int index);

	public abstract boolean hasValidTime();

	public abstract boolean isBusy();

	public abstract boolean isNativeInputDisabled();
}
