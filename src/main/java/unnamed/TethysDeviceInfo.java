/*
 * Supplies device details for one platform. getPlatform reads microedition.platform and falls back
 * to a fixed name when StringUtil.isEmpty reports it empty. readMsisdn caches a number in the
 * static DefaultAdapter.defaultName, filling it from the first non-null of MSISDN, device.msisdn
 * and microedition.hostname.
 */
package unnamed;

public final class TethysDeviceInfo extends DeviceInfo2 implements DeviceInfo {
	public final String getPlatform() {
		String platform = System.getProperty("microedition.platform");

		if (StringUtil.isEmpty(platform)) {
			platform = "SamsungTethysDevice";
		}

		return platform;
	}

	public final int getDefaultCount(boolean flag) {
		return 242;
	}

	public final String readMsisdn(boolean refresh) {
		String msisdn;
		// refresh forces a fresh read. If all three properties are null, null is returned and
		// cached, so the next call reads them again.
		if (DefaultAdapter.defaultName == null || refresh) {
			DefaultAdapter.defaultName = System.getProperty("MSISDN");

			if (DefaultAdapter.defaultName == null) {
				DefaultAdapter.defaultName = System.getProperty("device.msisdn");
			}

			if (DefaultAdapter.defaultName == null) {
				DefaultAdapter.defaultName = System.getProperty("microedition.hostname");
			}

			msisdn = DefaultAdapter.defaultName;
		} else {
			msisdn = DefaultAdapter.defaultName;
		}

		return msisdn;
	}
}
