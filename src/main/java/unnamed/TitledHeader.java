/*
 * The constructor adds four children to the cell's background widget. layoutChildren positions
 * them after the parent's layout each time it runs, and the setters only change their content.
 */
package unnamed;

/* Header with an avatar, a status indicator, a title and a subtitle */
public final class TitledHeader extends TableCell
{	
	
	private Label titleText = null;
	private Label subtitleText = null;
	public SpriteItem avatar = null;
	public SpriteItem indicator = null;
	
	public TitledHeader( String text, ScreenCallback callback )
	{
		super( text );
		
		Widget2 bgWidget = this.background;
		avatar = new SpriteItem();
		indicator = new SpriteItem();
		titleText = new Label();
		titleText.setIndent(0);
		titleText.setFontSize(1);
		subtitleText = new Label();
		subtitleText.setFontSize(0);
		subtitleText.setIndent(0xaaaaaa);
		bgWidget.addChild( avatar );
		bgWidget.addChild( indicator );
		bgWidget.addChild( titleText );
		bgWidget.addChild( subtitleText );
		
		setMode( 3 );
	}
	
	
	public final void layoutChildren()
	{
		super.layoutChildren();
		Widget2 bgWidget = this.background;
		final Rect innerBounds = bgWidget.getBounds();
		final int BAR_WIDTH = 10;
		final int AVATAR_SIZE = 42;
		
		// The avatar sits 10 from the left and 4 from the top, 42 square. Text starts at 10 + 42 +
		// 2 = 54 and keeps a margin of 10 on the right, so an inner width of 176 leaves 112.
		avatar.setGeometry( BAR_WIDTH, 4, AVATAR_SIZE, AVATAR_SIZE );
		
		final int offset = BAR_WIDTH + AVATAR_SIZE + 2;
		final int width = innerBounds.size.width - offset - BAR_WIDTH;
			
		// The combined title and subtitle height is centred vertically in the background bounds.
		int textHeight = TextRenderer.spaceWidth + TextRenderer.ellipsisWidth + 1;
		
		int titleY = ( innerBounds.size.height - textHeight ) / 2;
		// The indicator is laid out before its size is read, then centred vertically within the
		// title line's height.
		indicator.onLayoutPass();
		int indicatorY = ( TextRenderer.spaceWidth - (indicator.getHeight()) ) / 2;
		indicator.setPosition( offset, titleY + indicatorY );
		
		// Both labels start 4 past the indicator and are narrowed by its width; the subtitle sits
		// one title line height plus 1 below the title.
		titleText.setGeometry( offset + indicator.getWidth() + 4, titleY, width - indicator.getWidth(), TextRenderer.spaceWidth + 2);

		titleY += TextRenderer.spaceWidth + 1;		

		subtitleText.setGeometry( offset + indicator.getWidth()+ 4, titleY, width - indicator.getWidth(), TextRenderer.ellipsisWidth + 2 );
	}

	public final void setText(String title)
	{
		titleText.setText(title);
	}
	public final void setSubtitle2(String text)
	{
		subtitleText.setText(text);
	}
	public final void setAvatar( BorderedImage anImage )
	{
		avatar.image = anImage;
	}

	public final void setIndicatorValue( int value )
	{
		indicator.setImageIndex( value );
	}

}
