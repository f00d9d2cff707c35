/*
 * Pairs a point with a color, defaulting to (0,0) and black. setPoint keeps the given Point
 * object.
 */
package net.telrerex.tbproject;

import android.graphics.Color;
import android.graphics.Point;

public class ItemBeanPoint {
	private Point _Point = new Point(0,0);
	private int _Color = Color.BLACK;
	public void setPoint(Point value){
		_Point = value;
	}
	public Point getPoint(){
		return _Point;
	}
	public void setColor(int value){
		_Color = value;
	}
	public int getColor(){
		return _Color;
	}
}
