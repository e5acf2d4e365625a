/*
 * An ImageView that keeps width, height and type values given to its four-argument constructor.
 * These default to 0 with the one-argument constructor, and drawing is left to ImageView.
 */
package com.pellatra.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

 public class ArtWorkImageView extends ImageView { 
      private int width = 0; 
      private int height = 0; 
      private int type = 0; 

       public ArtWorkImageView(Context context) { 
             super(context); 
         } 
          
       public ArtWorkImageView(Context context,int width,int height,int type) { 
              super(context); 
              this.width = width; 
              this.height = height; 
              this.type = type; 
         } 

        @Override 
        protected void onDraw(Canvas canvas) { 
              super.onDraw(canvas); 
         } 
 }
