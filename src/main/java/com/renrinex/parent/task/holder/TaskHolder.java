/*
 * Holds one mutable int task type, starting at 0, behind a getter and setter.
 */
package com.renrinex.parent.task.holder;

public class TaskHolder {
    
    private int TaskType = 0;

    public int getTaskType() {
        return TaskType;
    }

    public void setTaskType(int taskType) {
        TaskType = taskType;
    }
}
