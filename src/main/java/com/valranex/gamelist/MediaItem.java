/*
 * Plain data holder for one game-list entry, storing title, subtitle, date text and a thumbnail
 * bitmap as given, without validation.
 */
package com.valranex.gamelist;

import android.graphics.Bitmap;

public class MediaItem{

	private String title;
	private String subtitle;
	/**
	 * noStateImage and bookmarked can be set, but this class has no getters for them.
	 */
	private boolean noStateImage;
	private boolean bookmarked;
	private String date;
	/**
	 * Null until setThumbnail runs; getThumbnail hands back the same Bitmap reference, not a copy.
	 */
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
	public void setNoStateImage(boolean val){
		noStateImage = val;
	}
	public String getTitle(){
		return title;
	}
	public void setSubtitle(String data){
		subtitle = data;
	}
	public void setBookmarked(boolean val){
		bookmarked = val;
	}
	public String getSubtitle(){
		return subtitle;
	}
	public void setDate(String dateText){
		date = dateText;
	}
	public String getDate(){
		return date;
	}
}
