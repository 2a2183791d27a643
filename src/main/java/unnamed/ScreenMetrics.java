package unnamed;

/**
 * Height of the device's native input panel, which SubAppView takes off the content area while
 * nativePanelShowing is set: nativePanelHeight normally, nativePanelHeightAlt under theme 1.
 */
public final class ScreenMetrics
{
    public static int nativePanelHeight = 0;
    public static int nativePanelHeightAlt = 0;
}
