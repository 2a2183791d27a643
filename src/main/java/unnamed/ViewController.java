package unnamed;

/** Presents an owned body of UI and optionally handles lifecycle events. */
public class ViewController extends Component implements NotificationListener
{
    // Parent view controller
    public ViewController parentController = null;
    // Modal presentation
    public ViewController modalController = null;
    // Root widget
    private Widget2 rootView = null;
    public boolean visible = false;
    public int previousTheme = 0;
    public boolean wasActive = false;
    
    
    public final Widget2 getView()
    {
        if (this.rootView == null) {
            this.createView();
        }
        return this.rootView;
    }
    
    /** True while the root view exists and is showing on a layer. */
    public final boolean isActive()
    {
        return this.hasView() && this.getView().isShowing();
    }
    
    public final boolean hasView()
    {
        // True when the root view exists
        if (this.rootView != null) {
            return true;
        }
        return false;
    }
    
    /** Creates the Widget for this view. */
    public final void createView()
    {
        if (this.rootView != null) {
            this.rootView.detach();
        }
        this.rootView = new Widget2();
        this.rootView.style = this;
        // Notify if this content itself should be cached
        this.isCacheable();
    }
    
    public boolean isCacheable()
    { return false; }
    
    /** Called when the associated view appears. */
    public void onAppear()
    {
    }
    
    /** Called when the associated view disappears. */
    public void onDisappear()
    {
    }
    
    /** Called when the view is destroyed. */
    public void onDestroy()
    {
    }
    
    /** Displays the view. */
    private void showView()
    {
        Object kk = null;
        // Ensure the view has been created
        Widget2 _rootView = this.getView();
        
        // Add listeners
        NotificationManager.addListener(this, 13, null);
        
        // Apply theme
        this.applyThemeIfChanged();
        
        FocusManager rootScreenContainer = FocusManager.getInstance();
        // Add child top
        MemoryDebugScreen topLayer = FocusManager.getInstance().topLayer;
        topLayer.addChild(_rootView);
        // Attach and focus the ViewController's root View
        rootScreenContainer.topLayer.focusOn(_rootView);
        if (this.wasActive) {
            _rootView.refresh();
        }
    }
    
    /** Applies the theme, if it has changed. */
    private void applyThemeIfChanged()
    {
        if (this.acceptsTheme(FocusManager.getClickCount())) {
            int _previousTheme = this.previousTheme;
            this.previousTheme = FocusManager.getClickCount();
            this.onThemeChanged(_previousTheme);
        }
    }
    
    /** @return true if this ViewController accepts or cares about an OS theme change. */
    public boolean acceptsTheme(int themeType)
    { return false; }
    
    /** Called on theme change. */
    public void onThemeChanged(int oldTheme)
    {
    }
    
    /** Hides the view. */
    private void hideView()
    {
        Widget2 _rootView = null;
        // Check if view exists
        if (this.hasView()) {
            // Get view handle
            _rootView = this.getView();
        }
        if (_rootView != null) {
            // Cache active status - restore/refresh on unhide
            this.wasActive = _rootView.active;
            _rootView.detach();
        }
        // Remove listeners
        NotificationManager.removeListener(this, 13, null);
    }
    
    
    /**
     * Presents the view controller passed in.
     * This layers the new view controller on top of this view controller.
     */
    public final void presentModal(ViewController controller)
    {
        if (controller == null) {
            return;
        }
        // Clean up previous modal controller
        if (this.modalController != null) {
            DebugLog.log("Coding ERROR!!! ViewController.presentModalViewController called when a modal view controller already exists.  Cleaning up view hierarchy.  Don't call presentModalViewController if one is already presented.");
            // Clean up entire existing hierarchy
            this.modalController.dismissModal();
        }
        this.modalController = controller;
        // Set parent
        this.modalController.parentController = this;
        
        // Lock
        FocusManager.getLockA().lock();
        try {
            // Hide this view
            this.hideView();
            // Show the new view
            this.modalController.showView();
        }
        finally {
            // Unlock
            FocusManager.getLockA().unlock();
        }
    }
    
    /**
     * This removes the modal screen which is presented on this view controller.
     * If none is presented here, the request goes to the parent controller.
     */
    public final void dismissModal()
    {
        // Handle modal presentation
        if (this.modalController != null) {
            Object kk = null;
            ViewController v = this.modalController;
            // Cascade down, unlinking all controllers in the modal hierarchy
            while (v.modalController != null) {
                // Unhook
                v.parentController = null;
                // Next
                v = v.modalController;
                // Remove the link from the previous controller to this one
                v.parentController.modalController = null;
            }
            
            // Lock
            FocusManager.getLockA().lock();
            try {
                // Hide the topmost modal view
                v.hideView();
                // Detach parent
                v.parentController = null;
                // Show this controller's view again
                this.showView();
                // Set ivar null
                this.modalController = null;
            }
            finally {
                // Unlock
                FocusManager.getLockA().unlock();
            }
            return;
        }
        else {
            // No modal here: pass the request to the parent
            if (this.parentController != null) {
                this.parentController.dismissModal();
                return;
            }
        }
    }
    
    public void setVisible(boolean isVisible)
    { this.visible = isVisible; }
    
    /** Gets the root widget's parent, if the root widget exists. */
    public final Component getParent()
    {
        if (this.rootView != null) {
            return this.rootView.parent;
        }
        return null;
    }
    
    // Interface methods
    
    /** Handles notifications. */
    public void onNotification(final RequestContext requestContext) // NotificationListener
    {
        if (requestContext.id == 13) {
            // Apply theme
            this.applyThemeIfChanged();
        }
    }
    
    /**
     * Shows the ViewController passed in.
     */
    public static final void showViewController(final ViewController ov2)
    {
        if (ov2 != null) {
            ov2.showView();
        }
    }
}
