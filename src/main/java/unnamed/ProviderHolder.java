package unnamed;

/**
 * Provider adapter
 */
public final class ProviderHolder
{
    /* DeviceInfo provider instance */
    private static DeviceInfo provider = new TethysDeviceInfo();

    /**
     * Static getter for the device info provider instance 
     */
    public static final DeviceInfo getProvider() {
        return provider;
    }
}
