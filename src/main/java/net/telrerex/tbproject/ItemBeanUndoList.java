/*
 * Element type of CommonClass.UndoList, pairing a list of drawn points with a magnet entry. Both
 * are null until set, so readers must allow for null.
 */
package net.telrerex.tbproject;

import java.util.ArrayList;

public class ItemBeanUndoList {
	private ArrayList<ItemBeanPoint> _DrawList = null;
	private ItemBeanMagnet _Magnet = null;
	
	public void setDrawList(ArrayList<ItemBeanPoint> value){
		_DrawList = value;
	}
	public ArrayList<ItemBeanPoint> getDrawList(){
		return _DrawList;
	}
	public void setMagnet(ItemBeanMagnet value){
		_Magnet = value;
	}
	public ItemBeanMagnet getMagnet(){
		return _Magnet;
	}
}
