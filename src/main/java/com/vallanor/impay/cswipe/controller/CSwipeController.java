/*
 * Loads the list of swipe device descriptions once, at construction, and answers lookups over it
 * by numeric type id, by a Bluetooth name matched against each entry's filter heads, and by
 * transport type. If loading throws, the exception is printed and cSwipeList stays null, so later
 * lookups would fail. setBluetoothFilter records whether its last search matched, and
 * getBluetoothFilter reads that flag back.
 */
package com.vallanor.impay.cswipe.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CSwipeController {
	public ArrayList<CSwipeObjecter> cSwipeList;
	private boolean hasDetectSwipe;
	private String audio = "audio";
	
	public CSwipeController(Context context){
		try {
			cSwipeList = new CSwipeObjecter().getCSwipeObjecter(context,new CSwipeGetResourcer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取该刷卡器的包头
	* @param swipe_type_id
	* @return String
	 */
	public String getSwipeDataHead(int swipe_type_id){
		// Looks the id up twice, and an unknown id gives "" rather than null.
		return getCSwipeObjecter(swipe_type_id) ==null?"":getCSwipeObjecter(swipe_type_id).swipe_data_head;
	}
	/**
	 * 根据蓝牙名称获取刷卡器
	* @param bluetoothName
	* @return CSwipeObjecter
	 */
	public CSwipeObjecter setBluetoothFilter(String bluetoothName){
		return setBluetoothFilter(bluetoothName,"");
	}
	/**
	 * 根据蓝牙名称获取是否存在
	* @param bluetoothName
	* @return CSwipeObjecter
	 */
	public CSwipeObjecter setBluetoothFilter(String bluetoothName,String swipe_transport_type){
		// An empty name returns null without touching hasDetectSwipe, so the flag keeps the result
		// of the previous search.
		if(bluetoothName.length()<=0){
			return null;
		}
		// The first entry in list order whose filter heads contain an exact match wins. With a
		// non-empty swipe_transport_type the name must also begin with it, e.g. name "M35" passes
		// with "M3" but not with "M4".
		for(int i=0;i<cSwipeList.size();i++){
			for(int k=0;k<cSwipeList.get(i).swipe_filter_head.length;k++){
				if(bluetoothName.equals(cSwipeList.get(i).swipe_filter_head[k])){
					int swipe_transport_typeL=swipe_transport_type.length();
					int bluetoothNameL=bluetoothName.length();
					if(swipe_transport_typeL<=0){
						hasDetectSwipe=true;
						return cSwipeList.get(i);
					}else{
						if(bluetoothNameL>=swipe_transport_typeL&&bluetoothName.substring(0,swipe_transport_typeL).startsWith(swipe_transport_type)){
							hasDetectSwipe=true;
							return cSwipeList.get(i);
						}
					}
				}
			}
		}
		hasDetectSwipe=false;
		return null;
	}
	public boolean getBluetoothFilter(){
		return hasDetectSwipe;
	}
	public void setNFCFilter(){
		
	}
	public String getSimple(int swipe_type_id){
		CSwipeObjecter cSw = getCSwipeObjecter(swipe_type_id);
		// Returns the first filter head that occurs inside the entry's swipe_name, or "" when the
		// id is unknown or no head occurs in the name.
		if(cSw!=null&&swipe_type_id==cSw.swipe_type_id){
			for(int k=0;k<cSw.swipe_filter_head.length;k++){
				if(cSw.swipe_name.contains(cSw.swipe_filter_head[k])){
					return cSw.swipe_filter_head[k];
				}
			}
		}
		return "";
	}
	
	public List<Integer> getAudios(){
		List<Integer> list= new ArrayList<Integer>();
		// Collects, in list order, the ids of entries whose transport type equals "audio"; with no
		// match the list is empty.
		for(int i=0;i<cSwipeList.size();i++){
			if(audio.equals(cSwipeList.get(i).swipe_transport_type)){
				list.add(cSwipeList.get(i).swipe_type_id);
			}
		}
		return list;
	}
	
	/**
	 * Linear scan, so on duplicate ids the first entry wins.
	 */
	public CSwipeObjecter getCSwipeObjecter(int swipe_type_id){
		for(int i=0;i<cSwipeList.size();i++){
			if(swipe_type_id==cSwipeList.get(i).swipe_type_id){
				return cSwipeList.get(i);
			}
		}
		return null;
	}
	

}
