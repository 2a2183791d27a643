/*
 * Resource bundle with fixed row and panel sizes that maps selected resource indices to image
 * paths and image slot numbers. Any index not listed falls through to the parent's mapping.
 */
package unnamed;

/**
 * Resource bundle.
 */
public final class GtalkResources extends Resources {
	  
	
  public final int getRowHeight() {
    return 14;
  }
 
  public final int getPanelWidth() {
    return 104;
  }

  public final int getPanelHeight() {
    return 118;
  }
    
  public final String getResourcePath(int resourceIdx) {
    switch (resourceIdx) {
      
      case 63: 
        return "/gtalk.png";
      
      case 66: 
        return "/gtalk_title_bg.png";
      
      case 56: 
        return "/gtalk_title.png";
      // Index 57 returns no path instead of falling through to the parent.
      case 57:
    	  return null;  
     
      case 64: 
        return "/gtalk_emoticons.png";
       
      case 62: 
        return "/gtalk_chooser_emoticons.png";
      
      case 58: {
        return "/gtalk_contact_default.png";
      }
      case 59: {
        return "/gtalk_contact_sm_default.png";
      }
            
      // Indices 68 and 69 reuse the default contact image; getImageIndex gives them slots 4 and 5.
      case 68: {
        return "/gtalk_contact_default.png";
      }
      
      case 69: {
        return "/gtalk_contact_default.png";
      }
      
      case 61:
    	  return "/gtalk_signin_animation.png";
      }
    return super.getResourcePath(resourceIdx);
	  
  }
  
  public final int getImageIndex( int resourceIdx ) {
    
    switch (resourceIdx) {
      case 68: 
        return 4;
      case 69: 
        return 5;

      case 70:
    	  return 9;
      case 71:  
    	  return 10;
      case 73:  
    	  return 11;
      case 72:  
    	  return 12;
      case 74:  
    	  return 14;
      default:
        break;
    }
    
    return super.getImageIndex( resourceIdx );
  }
  
}
