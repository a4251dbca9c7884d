/*
 * Holds the data for one row of a main list as a mutable bean. It has an int list type that starts
 * at 0, a child's name and grade, a task list with the fields of a single task, a child message, a
 * level list, and an app-usage time and description. Setters store what they are given and getters
 * return it, with no validation or conversion, so nulls pass through. No rule here links the type
 * code to which fields are filled.
 */
package com.renrinex.parent.main.holder;

import org.json.JSONArray;

public class MainHolder {

   private int MainType = 0;//列表类型
   
   //个人信息
   private String KidName;//孩子姓名
   private String KidGrade;//孩子年级
   
   /**
    * The JSONArray is stored by reference, so later changes made to that array through any other
    * reference also show up through getTaskList.
    */
   private JSONArray TaskList;//任务列表
   
   private String TaskId;//任务Id
   private String TaskType;//任务类型
   /**
    * Task reward, type and time are all kept as strings, and nothing here parses them into
    * numbers.
    */
   private String TaskValues;//任务奖励
   private String TaskTypeTitle;//任务类型名称
   private String TaskContent;//任务内容
   private String TaskTime;//任务时间
   
   private String KidMessage;//孩子消息
   
   private JSONArray LevelList;//孩子等级列表
   
   private String KidAppTime;//使用时长
   private String KidAppDecribe;//使用描述

	public int getMainType() {
		return MainType;
	}
	public void setMainType(int mainType) {
		MainType = mainType;
	}
	public String getKidName() {
		return KidName;
	}
	public void setKidName(String kidName) {
		KidName = kidName;
	}
	public String getKidGrade() {
		return KidGrade;
	}
	public void setKidGrade(String kidGrade) {
		KidGrade = kidGrade;
	}
	public JSONArray getTaskList() {
		return TaskList;
	}
	public void setTaskList(JSONArray taskList) {
		TaskList = taskList;
	}
	public String getTaskId() {
		return TaskId;
	}
	public void setTaskId(String taskId) {
		TaskId = taskId;
	}
	public String getTaskType() {
		return TaskType;
	}
	public void setTaskType(String taskType) {
		TaskType = taskType;
	}
	public String getTaskValues() {
		return TaskValues;
	}
	public void setTaskValues(String taskValues) {
		TaskValues = taskValues;
	}
	
	public String getTaskTypeTitle() {
		return TaskTypeTitle;
	}
	public void setTaskTypeTitle(String taskTypeTitle) {
		TaskTypeTitle = taskTypeTitle;
	}
	public String getTaskContent() {
		return TaskContent;
	}
	public void setTaskContent(String taskContent) {
		TaskContent = taskContent;
	}
	public String getTaskTime() {
		return TaskTime;
	}
	public void setTaskTime(String taskTime) {
		TaskTime = taskTime;
	}
	public String getKidMessage() {
		return KidMessage;
	}
	public void setKidMessage(String kidMessage) {
		KidMessage = kidMessage;
	}
	public JSONArray getLevelList() {
		return LevelList;
	}
	public void setLevelList(JSONArray levelList) {
		LevelList = levelList;
	}
	public String getKidAppTime() {
		return KidAppTime;
	}
	public void setKidAppTime(String kidAppTime) {
		KidAppTime = kidAppTime;
	}
	public String getKidAppDecribe() {
		return KidAppDecribe;
	}
	public void setKidAppDecribe(String kidAppDecribe) {
		KidAppDecribe = kidAppDecribe;
	}
	
   
   
}
