/*
 * Plain data holder for a task's money, id, type and title, all kept as strings. It declares no
 * constructor, so every field starts null and is filled only through the setters. Each getter
 * returns whatever was last set.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class TaskEvent {
    private String money;
    private String task_id;
    private String task_type;
    private String title;

    public String getMoney() {
        return money;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getTitle() {
        return title;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
