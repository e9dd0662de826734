package com.tallavio.getnowat.model;

import java.io.Serializable;

/**
 * A level-three category, Gson-filled from the server's "Category" object. It travels in the
 * product fragment's bundle, so it is Serializable.
 */
public class LevelThreeCategoryPojo implements Serializable {

    private String id;
    private String name;

    public LevelThreeCategoryPojo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
