/*
 * Serializable menu entry with an int id and a display name, exposed through getters only.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

/**
 * 律师选择框左侧的角色菜单项
 */
public class LawyerMenuVo implements Serializable {

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
