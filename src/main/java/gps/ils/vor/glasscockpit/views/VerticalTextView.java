/*
 * Draws a single line of text turned a quarter turn so it reads from bottom to top, and sizes the
 * view to match. onMeasure swaps the usual text dimensions: the width comes from the font's line
 * height and the height from the text's length. onDraw shrinks the font when the text is longer
 * than the padded height, then centers the text both ways. Both methods read the string through
 * getDrawnText, so the measured and drawn strings agree.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView 
{
	public VerticalTextView(Context context, AttributeSet attrs) 
	{	
		super(context, attrs);
	}
	
	/**
	 * Applies any transformation method, such as all caps, so the string matches what the base
	 * TextView would show; a null text becomes an empty string.
	 */
	private String getDrawnText()
	{
	    CharSequence text = getText();
	    if(getTransformationMethod() != null && text != null)
	        text = getTransformationMethod().getTransformation(text, this);
	    if(text == null)
	        return "";
	    return text.toString();
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
	    String text = getDrawnText();
	    TextPaint textPaint = new TextPaint(getPaint());
	    textPaint.setColor(getCurrentTextColor());
	    float maxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
	    
	    // Shrink the text so that it fits into the available height.
	    float textWidth = textPaint.measureText(text);
	    if(textWidth > maxHeight && textWidth > 0 && maxHeight > 0)
	    {
	        // Scales the size by the ratio of the two lengths, e.g. text 200 px long in 100 px of
	        // usable height halves the size, then remeasures it so centering uses the new length.
	        textPaint.setTextSize(textPaint.getTextSize() * maxHeight / textWidth);
	        textWidth = textPaint.measureText(text);
	    }
	    
	    canvas.save();
	    // Translating and then rotating puts the origin at the bottom-left with x running upward,
	    // so drawText's x is the distance from the bottom edge and its y runs across the width.
	    canvas.translate(0, getHeight());
	    canvas.rotate(-90);
	    Paint.FontMetrics metrics = textPaint.getFontMetrics();
	    // Ascent is negative, so this centers the glyph box across the width: width 40, ascent -12
	    // and descent 4 give a baseline of (40+12-4)/2 = 24.
	    float textBaseline = (getWidth() - metrics.ascent - metrics.descent) / 2;
	    int paddingBottom = getPaddingBottom();
	    
	    canvas.drawText(text, paddingBottom + (maxHeight - textWidth) / 2, textBaseline, textPaint);
	    canvas.restore();
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    TextPaint textPaint = getPaint();
	    Paint.FontMetrics metrics = textPaint.getFontMetrics();
	    // Width and height are swapped compared with normal text because the text is drawn
	    // rotated.
	    int minimumWidth = Math.round(metrics.descent - metrics.ascent) + getPaddingLeft() + getPaddingRight();
	    int minimumHeight = Math.round(textPaint.measureText(getDrawnText())) + getPaddingTop() + getPaddingBottom();
	    setMeasuredDimension(resolveSize(minimumWidth, widthMeasureSpec), resolveSize(minimumHeight, heightMeasureSpec));
	}
}
