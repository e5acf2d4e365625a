/*
 * An EditText that turns taps on its left or right compound drawable into listener calls. On
 * ACTION_UP, onTouchEvent tests the touch x against the drawable widths, right before left, and
 * consumes the event on a hit. All other touches go to EditText. rightClear, passwordToggle and
 * publishSkill each turn off long click and install a right listener: clearing the text, switching
 * password masking, or opening PublishSkillActivity.
 */
package com.pellatra.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pellatra.app.PublishSkillActivity;

public class PellaTraEditText extends EditText {
	public interface DrawableRightListener {  
		public void onDrawableRightClick(View view);  
	}  
	
	
	public interface DrawableLeftListener {  
		public void onDrawableLeftClick(View view);  
	}  
	
	
	
	public PellaTraEditText(Context context) {
		super(context);
	}

	public PellaTraEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PellaTraEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Indexes into getCompoundDrawables(), which returns left, top, right and bottom in that
	 * order.
	 */
	final int DRAWABLE_LEFT = 0;  
    final int DRAWABLE_TOP = 1;  
    final int DRAWABLE_RIGHT = 2;  
    final int DRAWABLE_BOTTOM = 3;  
    private DrawableLeftListener mLeftListener;  
    private DrawableRightListener mRightListener;  
      
    public void setDrawableLeftListener(DrawableLeftListener listener) {  
        this.mLeftListener = listener;  
    }  
      
    public void setDrawableRightListener(DrawableRightListener listener) {  
        this.mRightListener = listener;  
    }  
      
    @SuppressLint("ClickableViewAccessibility")
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Only ACTION_UP is tested, so down and move events reach EditText unchanged.
        switch (event.getAction()) {  
	        case MotionEvent.ACTION_UP: 
	            // Checked first, so a hit on the right zone returns before the left zone is tried.
	            if (mRightListener != null) {  
	                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];  
	                // The right zone is the drawable's width plus 50 pixels. With a 40-pixel
	                // drawable and a width of 1000, x from 910 on fires.
	                if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width()-50)) {  
	                    mRightListener.onDrawableRightClick(this);  
	                    return true;  
	                }
	            } 
            if (mLeftListener != null) {  
                Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];  
                // The left zone runs from x 0 to the drawable's width and ignores padding; with a
                // 40-pixel drawable, x up to 40 fires.
                if (drawableLeft != null && event.getX() <= drawableLeft.getBounds().width()) {  
                    mLeftListener.onDrawableLeftClick(this);  
                    return true;  
                }  
            }	            
            break;
        }  
        // Also reached by ACTION_UP outside both zones, so normal cursor placement still happens
        // there.
        return super.onTouchEvent(event);  
    }
    
    public void rightClear(){       
        this.setLongClickable(false); 
        final PellaTraEditText text  = this;
    	// Only one right listener is kept, so this replaces any set by passwordToggle or
    	// publishSkill, and the reverse.
    	this.setDrawableRightListener(new DrawableRightListener(){
    		@Override  
            public void onDrawableRightClick(View view) {  
				text.setText("");
				}  
    		});
    }
    
	public void passwordToggle() { 
		this.setLongClickable(false); 
        final PellaTraEditText text = this; 
        this.setDrawableRightListener(new DrawableRightListener() { 
						@Override 
                        public void onDrawableRightClick(View view) { 
                           TransformationMethod method = text 
                                           .getTransformationMethod(); 

                               // A masked field becomes plain text; any other method, null
                               // included, becomes masked.
                               if (method instanceof PasswordTransformationMethod) { 
                                              text.setTransformationMethod(HideReturnsTransformationMethod 
                                                              .getInstance()); 
                               } else { 
                                              text.setTransformationMethod(PasswordTransformationMethod 
                                                              .getInstance()); 
                               } 

            					}  
        				});
	}
    
  public void publishSkill(){
        this.setLongClickable(false);        
        this.setDrawableRightListener(new DrawableRightListener(){
    		@Override  
            public void onDrawableRightClick(View view) {  
					// Started from the view's own context with no extras.
					Intent intent = new Intent(getContext(),PublishSkillActivity.class);
    				getContext().startActivity(intent);
				}  
    		});
    }
}
