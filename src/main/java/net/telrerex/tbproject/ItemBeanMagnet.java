/*
 * Holds a TextViewMagnet with a start and end point. Both points are (-1,-1) until set, and the
 * setters keep the given objects.
 */
package net.telrerex.tbproject;

import android.graphics.Point;

public class ItemBeanMagnet {
	private TextViewMagnet _Magnet = null;
	private Point _StartPoint = new Point(-1,-1);
	private Point _EndPoint = new Point(-1,-1);
	public void setMagnet(TextViewMagnet value){
		_Magnet = value;
	}
	public TextViewMagnet getMagnet(){
		return _Magnet;
	}
	public void setStartPoint(Point value){
		_StartPoint = value;
	}
	public Point getStartPoint(){
		return _StartPoint;
	}
	public void setEndPoint(Point value){
		_EndPoint = value;
	}
	public Point getEndPoint(){
		return _EndPoint;
	}
}
