package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Label renders a wrapped text string. While pressed, a single-line label
 * whose text is wider than the label scrolls it as a marquee.
 */
public final class Label extends ControlItem {
    public String m_text = null;
    private String m_formattedText = null;
    private int m_fontTextHeight = 0;
    private int m_validWidth = 0;
    private int m_font = 1;
    private int m_wrapMode = 1;
    private int m_alignment = 0;

    /**
     * Any change stops the marquee, which only runs in wrap mode 1.
     */
    public void setWrapMode(final int wrapMode) {
        if (this.m_wrapMode != wrapMode) {
            this.m_wrapMode = wrapMode;
            this.m_formattedText = null;  //the old formatted label is incorrect
            
            resetMarquee();
        }
    }

    private boolean m_scrollingMarqueeTimerThreadEnabled = false;
    private Semaphore m_scrollingMarqueeTimerThreadEnabledLock = new Semaphore("Label.m_scrollingMarqueeTimerThreadEnabledLock");

    private MarqueeThread m_timerThread = null;

    /**
     * Our marquee offset.
     */
    private int m_scrollingTextOffset = 0;

    /**
     * Our marquee text width.
     */
    private int m_textLen = 0;

    /**
     * Single-line text painted by the marquee.
     */
    private String m_trimmedWhiteSpaceText = null;

    /**
     * Our marquee gap, which is essentially the space we leave between consecutively scrolled text renders.
     */
    private int m_gap = 10;

    /**
     * The time at which the scrolling marquee starts. This value is only good if m_scrollingMarqueeTimerThreadEnabled
     * is true.
     */
    private long m_timerStart = 0;

    public Label(){
        this.setAllColors(0xFF000000);
        setColor(0xFFFFFFFF, 3);
        
        if(Config.rtlLayout){
            this.m_alignment = 2;
        }
    }
    
    /**
     * Values outside 0 to 2 are ignored.
     */
    public void setAlignment(final int alignment) {
        if (alignment >= 0 && alignment <= 2) {
            this.m_alignment = alignment;
        }
    }

    /**
     * Paints the label text, or the marquee while it is running.
     * 
     * @param g Graphics context to paint content on
     * @param linesBnds Area graphics can be painted on
     */
    public final void paintContent(final Graphics g, final Rect linesBnds) {
        int maxWidth = 0;
        int textStartYCorPoint = 0;
        
        super.paintContent(g, linesBnds);

        if(this.m_text != null){
            final int paddingX = this.paddingLeft + this.paddingRight;
            final Rect normalRect = getBounds();
            final int normalWidth = normalRect.size.width;
            int yCorrection = this.paddingTop;
            
            maxWidth = normalWidth - paddingX;
            
            // The wrapped text is cached per width and rebuilt when the width changes or a setter
            // cleared it.
            if (this.m_formattedText == null || this.m_validWidth != maxWidth) {
                this.m_formattedText = TextRenderer.wrapText(this.m_text, maxWidth, this.m_wrapMode, this.m_font);
                this.m_validWidth = maxWidth;
                this.m_fontTextHeight = TextRenderer.textWidthLimit(this.m_formattedText, this.m_font, this.m_wrapMode);
            }

            int textAlignment = 0;
            int anchorAlignment = 0;
            
            if (this.m_alignment == 0) {
                textAlignment += this.paddingLeft;
                anchorAlignment = Graphics.TOP | Graphics.LEFT;
            } else if (this.m_alignment == 1) {
                textAlignment += this.paddingLeft + (maxWidth / 2);
                anchorAlignment = Graphics.TOP | Graphics.HCENTER;
            } else if(this.m_alignment == 2) {
                textAlignment = normalRect.size.width - this.paddingRight;
                anchorAlignment = Graphics.TOP | Graphics.RIGHT;
            }

            // Centers the text block inside the vertical padding, never above 0. Example: height
            // 40, padding 4 and 4, text height 12 give 4 + (40 - 8 - 12) / 2 = 14.
            yCorrection = Math.max(0, this.paddingTop + ((normalRect.size.height - this.paddingTop - this.paddingBottom- this.m_fontTextHeight) / 2));

            textStartYCorPoint = yCorrection;

            // State 0 borrows the state-3 color when the parent accepts 3.
            int state = this.state;
            if (state == 0 && parentAccepts(3)) {
                state = 3;
            }

            final int textColor = getColorRgb(state);
            final int alpha = getColorAlpha(state);
            
            // A fully transparent color draws nothing.
            if(alpha != 0x0){
                // The marquee replaces normal drawing only while it runs and the text is wider
                // than the label.
                if (StringUtil.hasText(this.m_trimmedWhiteSpaceText) && this.m_textLen > 0 && this.m_scrollingMarqueeTimerThreadEnabled) {
                    paintMarquee(g, linesBnds, textStartYCorPoint, textColor);
                } else {
                    TextRenderer.drawStyledString(this.m_formattedText, this.m_font,
                            g, textAlignment, textStartYCorPoint, false, false, -1, anchorAlignment, textColor );
                }
            }
        }
    }

    /**
     * Paints the marquee text twice, one gap apart, clipped to the text area.
     * 
     * @param g Graphics context to paint on
     * @param linesBnds Bounds of the graphics instance
     * @param paintY Y coordinate that the text should appear on
     * @param clrText Color of the text to paint on the marquee.
     */
    public final void paintMarquee(final Graphics g, final Rect linesBnds, final int paintY, final int clrText) {
        final int paddingX = this.paddingLeft;
        final int paddingTopY = this.paddingTop;
        final int paddingY = this.paddingTop + this.paddingBottom;

        final int xOld = g.getClipX();
        final int yOld = g.getClipY();
        final int oldwidth = g.getClipWidth();
        final int oldheight = g.getClipHeight();

        // Narrows the clip to the text area; the original clip is restored at the end.
        g.setClip(Math.max(xOld, paddingX), Math.max(yOld, paddingTopY),
                Math.min(Math.min(oldwidth, xOld + oldwidth), this.m_validWidth),
                Math.min(Math.min(oldheight, yOld + oldheight), getHeight() - paddingY));

        // Holding the lock keeps offset, width and gap consistent with MarqueeThread while
        // painting.
        this.m_scrollingMarqueeTimerThreadEnabledLock.lock();
        
        try {

            // Two copies one cycle apart make a seamless loop. Example: width 200, gap 30, offset
            // 230 puts copies at 0 and 230; offset 0 puts them at -230 and 0.
            int xPaint = -1 * ((this.m_textLen + this.m_gap) - this.m_scrollingTextOffset);
            
            TextRenderer.drawTextLine(g, this.m_trimmedWhiteSpaceText, xPaint, paintY, Graphics.TOP | Graphics.LEFT, this.m_font, false, clrText );
            
            xPaint += this.m_textLen + this.m_gap;

            
            TextRenderer.drawTextLine(g, this.m_trimmedWhiteSpaceText, xPaint, paintY, Graphics.TOP | Graphics.LEFT, this.m_font, false, clrText );
        } finally {
            this.m_scrollingMarqueeTimerThreadEnabledLock.unlock();
        }

        g.setClip(xOld, yOld, oldwidth, oldheight);
    }

    /**
     * Set the text and request a repaint. If the text equals the current text
     * then no operations are performed.
     * 
     * @param text
     *            text to change to
     */
    public void setText(final String text) {

        boolean hasChanged = !StringUtil.equalsText(text, this.m_text);
                
        if (hasChanged) {
            this.m_text = text;

            this.m_formattedText = null;  //the old formatted label is incorrect
            resetMarquee();
        this.requestRepaint(); //valid for all cases of hasChanged
        }

        
    }

    /**
     * Clears the cached wrap and stops the marquee after the superclass call.
     */
    public void setIndent(final int leftIndent) {
        super.setOpaqueColor(leftIndent, 0);
        //the old formatted label is incorrect
        this.m_formattedText = null;
        resetMarquee();
    }
    
    @Override
    public void setColor(final int textRGB, final int state) {
        super.setColor(textRGB, state);
        //the old formatted label is incorrect
        this.m_formattedText = null;
        resetMarquee();
    }

    @Override
    public void setOpaqueColor(final int aTextOpaqueColor, final int state) {
        super.setOpaqueColor(aTextOpaqueColor, state);

        //the old formatted label is incorrect
        this.m_formattedText = null;

        resetMarquee();
    }

    /**
     * Set the text font size to use when rendering this label.
     *
     */
    public void setFontSize(final int aFontSize) {
        this.m_font = aFontSize;
        this.m_formattedText = null;  //the old formatted label is incorrect
        resetMarquee();
    }

    /**
     * Size this control so that it fits the label's unwrapped text plus padding.
     */
    public void onLayoutPass() {
        // Sized to the unwrapped single-line text, not the wrapped one.
        if (this.m_text != null) {
            final Rect className = getBounds();
            className.size.width = TextRenderer.textWidth(this.m_text, this.m_font) +
                this.paddingLeft + this.paddingRight;
            className.size.height = TextRenderer.textWidthLimit(this.m_text, this.m_font, 1) +
                this.paddingTop + this.paddingBottom;
            setBounds(className);
        }
    }

    /**
     * Height follows the wrapped text at the current width plus vertical padding.
     */
    public void onResize() {
        if(this.m_text != null){
            final Rect className = getBounds();
            final int paintableWidth = className.size.width - (this.paddingLeft + this.paddingRight);

            
            if (this.m_formattedText == null || this.m_validWidth != paintableWidth) {
                this.m_formattedText = TextRenderer.wrapText(this.m_text, paintableWidth, this.m_wrapMode, this.m_font);
                this.m_validWidth = paintableWidth;
                this.m_fontTextHeight = TextRenderer.textWidthLimit(this.m_formattedText, this.m_font, this.m_wrapMode);
            }


            className.size.height = TextRenderer.textWidthLimit(this.m_formattedText, this.m_font, this.m_wrapMode)
                    + paddingTop + paddingBottom;
            setBounds(className);
        } else {
            setSizeXY(getWidth(), 0); // null text should always have zero height!
        }
    }

    /**
     * Measures a string with this label's font and horizontal padding.
     * 
     * @param aText
     *            string to make the calculations about
     * @return integer width for the provided text string
     */
    public int measureText(final String aText) {
        return TextRenderer.textWidth(aText, this.m_font) + this.paddingLeft + this.paddingRight;
    }

	/**
	 * Starts the marquee on press and stops it on release.
	 * 
	 * @param batch
	 *            the event batch
	 * @return true if the release came more than a second after the marquee
	 *         started
	 */
    public final boolean consumeEvent(final EventMessage batch) {
    	boolean consumed = false;
        final TouchEvent event = (TouchEvent) batch.items.elementAt(0);
        final int phase = event.phase;
        
        switch (phase) {
        case 0: {
        	startMarquee();
            
        	break;
        }

        case 3: {
        	// Checking and stopping under the lock keeps the thread from advancing in between.
        	this.m_scrollingMarqueeTimerThreadEnabledLock.lock();
        	
            if (this.m_scrollingMarqueeTimerThreadEnabled) {
                if (System.currentTimeMillis() - this.m_timerStart > 1000) {
                    consumed = true;
                }
                
                stopMarquee();
            }
            
            this.m_scrollingMarqueeTimerThreadEnabledLock.unlock();

            break;
        }

        }	// switch

        return consumed;
    }
    
    /**
     * Phases 3 and 4 seen from another widget also stop the marquee.
     */
    public final void onEventFrom(final Widget2 source, final EventMessage batch) {
    	final TouchEvent event = (TouchEvent) batch.items.elementAt(0);
    	final int phase = event.phase;

        switch (phase) {
        case 3:
        case 4: {
            stopMarquee();
            
            break;
        }

        } // switch
    }
    
    /**
     * Computes the single-line marquee text and its width; the width stays zero
     * when the text fits.
     */
    private void prepareMarquee() {
        this.m_textLen = 0;

        // Needs m_validWidth, set by paintContent or onResize, so there is no marquee before the
        // first wrap.
        if (this.m_wrapMode == 1 && this.m_validWidth > 0 && StringUtil.hasText(this.m_text)) {
            String trimmedText = this.m_text.replace('\n', ' ');
            // (char) 8232 is U+2028, the Unicode line separator; it and newlines become spaces so
            // the text stays on one line.
            trimmedText = trimmedText.replace((char) 8232, ' ');
            

            trimmedText = trimmedText.trim();

            // The marquee text is laid out on one line of unlimited width.
            if (StringUtil.hasText(trimmedText)) {
                this.m_trimmedWhiteSpaceText = TextRenderer.wrapText(trimmedText, Integer.MAX_VALUE, 1, this.m_font);
    
                final int currentTextWidth = TextRenderer.textWidth(this.m_trimmedWhiteSpaceText, this.m_font);

                if(currentTextWidth > this.m_validWidth){
                    // The gap between loop copies is the width of "spacer" in the current font.
                    this.m_gap = TextRenderer.textWidth("spacer", this.m_font);

                    // m_textLen stays 0 when the text fits, which keeps the marquee off.
                    this.m_textLen = currentTextWidth;
                }
            }
        }
    }

    /**
     * Starts the scrolling marquee thread when the text does not fit.
     */
    private void startMarquee() {
        if (this.m_wrapMode == 1) {
            prepareMarquee();

            if (this.m_textLen > 0) {
                // Offset 0 puts the second copy at x 0, so the text starts at its normal place.
                this.m_scrollingTextOffset = 0;
                
                this.m_scrollingMarqueeTimerThreadEnabledLock.lock();
                this.m_scrollingMarqueeTimerThreadEnabled = true;
                this.m_scrollingMarqueeTimerThreadEnabledLock.unlock();

                // A new thread replaces any earlier one, which exits once it is no longer the
                // label's current thread.
                this.m_timerThread = new MarqueeThread(this);
                this.m_timerThread.start();

                this.m_timerStart = System.currentTimeMillis();
            }
        }
    }

    /**
     * Stops the marquee under m_scrollingMarqueeTimerThreadEnabledLock; the
     * running thread ends once it sees it is no longer the current one.
     */
    private void stopMarquee() {
        this.m_scrollingMarqueeTimerThreadEnabledLock.lock();
        
        this.m_timerThread = null;        
        this.m_scrollingMarqueeTimerThreadEnabled = false;

        this.m_timerStart = 0;

        this.m_scrollingMarqueeTimerThreadEnabledLock.unlock();
    }

    private void resetMarquee() {
        stopMarquee();
        // A zero width also ends the thread's loop.
        this.m_textLen = 0;
    }

    /**
     * Accessors used by MarqueeThread; read and write them under getMarqueeLock.
     */
    public final static int getMarqueeTextWidth(final Label label) {
        return label.m_textLen;
    }

    public final static MarqueeThread getMarqueeThread(final Label label) {
        return label.m_timerThread;
    }

    public final static boolean isMarqueeActive(final Label label) {
        return label.m_scrollingMarqueeTimerThreadEnabled;
    }

    public final static Semaphore getMarqueeLock(final Label label) {
        return label.m_scrollingMarqueeTimerThreadEnabledLock;
    }

    public final static int getMarqueeOffset(final Label label) {
        return label.m_scrollingTextOffset;
    }

    public final static void setMarqueeOffset(final Label label, final int newOffset) {
        label.m_scrollingTextOffset = newOffset;
    }

    public final static int getMarqueeGap(final Label label) {
        return label.m_gap;
    }
}
