/*
 * Holds one control entry as a mutable bean. It has an int type code that starts at 0, plus string
 * fields for an app's id, name, logo address, current control time and restriction status. Each
 * accessor reads or writes its field directly with no checks, so nulls and any text pass through
 * unchanged.
 */
package com.renrinex.parent.main.holder;

public class ControlHolder {

	private int ControlType = 0;// 控制项类型
	
	private String ControlAppId;
	private String ControlAppName;//时间控制项名称
	private String ControlAppLogo;//Logo地址
	private String ControlAppTime;//当前控制时间
	/**
	 * The restriction status is stored as free text rather than as a boolean.
	 */
	private String ControlAppStauts;//应用限制状态

	
	
	public int getControlType() {
		return ControlType;
	}
	public void setControlType(int controlType) {
		ControlType = controlType;
	}
	
	public String getControlAppId() {
		return ControlAppId;
	}
	public void setControlAppId(String controlAppId) {
		ControlAppId = controlAppId;
	}
	public String getControlAppName() {
		return ControlAppName;
	}
	public void setControlAppName(String controlAppName) {
		ControlAppName = controlAppName;
	}
	public String getControlAppLogo() {
		return ControlAppLogo;
	}
	public void setControlAppLogo(String controlAppLogo) {
		ControlAppLogo = controlAppLogo;
	}
	public String getControlAppTime() {
		return ControlAppTime;
	}
	public void setControlAppTime(String controlAppTime) {
		ControlAppTime = controlAppTime;
	}
	public String getControlAppStauts() {
		return ControlAppStauts;
	}
	public void setControlAppStauts(String controlAppStauts) {
		ControlAppStauts = controlAppStauts;
	}
	
	
}
