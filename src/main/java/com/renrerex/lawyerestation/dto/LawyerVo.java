/*
 * Serializable lawyer entry with a nullable boxed id and a name; unlike the menu entry, callers
 * can set both.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

/**
 * 律师选择框里的一名律师
 */
public class LawyerVo implements Serializable {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
