package com.valranex.gamelist;

import android.graphics.Bitmap;

/**
 * Display data for one entry in the game list.
 */
public class MediaItem{

	private String title;
	private String subtitle;
	/**
	 * selected and visible can be set, but this class has no getters for them.
	 */
	private boolean selected;
	private boolean visible;
	private String path;
	private Bitmap thumbnail;
	
	public Bitmap getThumbnail(){
		return thumbnail;
	}
	public void setThumbnail(Bitmap image){
		thumbnail = image;
	}
	public void setTitle(String strTitle){
		title = strTitle;
	}
	public void setSelected(boolean val){
		selected = val;
	}
	public String getTitle(){
		return title;
	}
	public void setSubtitle(String data){
		subtitle = data;
	}
	public void setVisible(boolean vis){
		visible = vis;
	}
	public String getSubtitle(){
		return subtitle;
	}
	public void setPath(String p){
		path = p;
	}
	public String getPath(){
		return path;
	}
}
