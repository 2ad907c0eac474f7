/*
 * Holds one square as four grid corners plus owner, status, alpha and animation values, and turns
 * the corners into a closed Path for drawing. getPath scales each corner by boxSize times
 * scaleFactor, then adds the view offsets and a one-dp nudge whose direction depends on the
 * player. The Path is built on the first getPath call and kept, so later calls return it unchanged
 * whatever arguments they pass.
 */
package com.selmerex.smartsquares.data;

import android.content.Context;
import android.graphics.Path;

import com.selmerex.smartsquares.util.PixelHelper;

public class Square {
	
	public int x1, y1, x2, y2, x3, y3, x4, y4;
	public int player;
	public int status;
	/**
	 * Zero means not yet converted; getSquareOffset fills it on first use and reuses it
	 * afterwards.
	 */
	private float offset = 0f;
	public int alpha = 255;
	private Path path = null;
	public int animation;
	
	public static int STATUS_NEW;
		
	public Square(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int player, int status) {
		
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		this.x4 = x4;
		this.y4 = y4;
		this.player = player;
		this.status = status;
	}
	
	public String toString() {
		return "|"+x1+":"+y1+"|"+x2+":"+y2+"|"+x3+":"+y3+"|"+x4+":"+y4+"_"+player;
	}
	
	public void setAlpha(int a) {
		alpha = a;
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	public void setAnimation(int anim) {
		animation = anim;
	}
	
	public int getAnimation() {
		return animation;
	}
	
	private float getSquareOffset(Context context) {
	    
	    if (offset == 0f) {
	        offset = PixelHelper.convertDpToPixel(1, context);    
	    }
	    return offset;
	}
	
	public Path getPath(float offsetX, float offsetY, float boxSize, float scaleFactor, Context context) {
	    
		float newOffset = 0;
		
		// shift the square slightly depending on the owning player
		switch (player) {
			// Player 1 moves one dp right and down, player 2 one dp left and up, and any other
			// value stays in place.
			case 1 :{
				newOffset = getSquareOffset(context);
				break;
			}
			case 2 :{
				newOffset = -1 * getSquareOffset(context);
				break;
			}
			default: {
				newOffset = 0;
			}
		}
		  
	
		if(null == path){
			
			float xp1;
			float yp1;
			float xp2;
			float yp2;
			float xp3;
			float yp3;
			float xp4;
			float yp4;
			
			path = new Path();

			// Example: offsetX 10, x1 2, boxSize 50, scaleFactor 1.5 and a player 1 nudge of 3 px
			// give 10 + 150 + 3 = 163.
			xp1 = offsetX + x1 * boxSize * scaleFactor + newOffset;
			yp1 = offsetY + y1 * boxSize * scaleFactor + newOffset;

			path.moveTo(xp1, yp1);
			xp2 = offsetX + x2 * boxSize * scaleFactor + newOffset;
			yp2 = offsetY + y2 * boxSize * scaleFactor + newOffset;
			
			path.lineTo(xp2, yp2);
			xp3 = offsetX + x3 * boxSize * scaleFactor + newOffset;
			yp3 = offsetY + y3 * boxSize * scaleFactor + newOffset;
			
			path.lineTo(xp3, yp3);
			xp4 = offsetX + x4 * boxSize * scaleFactor + newOffset;
			yp4 = offsetY + y4 * boxSize * scaleFactor + newOffset;
			path.lineTo(xp4, yp4);
			path.close();
		}
		
		return path;
	}

}
