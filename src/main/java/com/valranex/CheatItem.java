/*
 * Plain holder for one cheat's name, code and active flag, tied to its CheatActivity.
 */
package com.valranex;

class CheatItem {
	private String name;
	private String code;
	/**
	 * This is boxed and starts as null until setActive is called; CheatListAdapter unboxes it when
	 * it draws a row.
	 */
	private Boolean active;
	final CheatActivity activity;
	CheatItem(CheatActivity activity) {
		this.activity = activity;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public Boolean getActive() {
		return active;
	}
	
	public void setActive(Boolean active) {
		this.active = active;
	}
}
