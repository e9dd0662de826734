/*
 * Describes one top-level category: its id, name, image and two flags, plus a list of second-level
 * entries and a name kept beside it. Every field is set through the full constructor or a setter
 * and returned unchanged.
 */
package com.tallavio.getnowat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable; Java serialization of an instance succeeds only if the list in
 * lstLevelTwoCategory and each element in it are serializable too.
 */
public class LevelOneCategoryPojo implements Serializable
{
    private String id;
    private String name;
    private String new_app_image;
    private boolean storefirst;
    private boolean isSpecial;
    /**
     * The element type is Object, so callers must cast entries themselves; the list is stored and
     * returned by reference, so changes made through it show in this object.
     */
    private List<Object> lstLevelTwoCategory;
    private String t_levelTwoCatname;

    /**
     * Leaves the list null and both flags false.
     */
    public LevelOneCategoryPojo()
    {

    }

    public LevelOneCategoryPojo(String id, String name, String new_app_image, boolean storefirst, boolean isSpecial, List<Object> lstLevelTwoCategory, String t_levelTwoCatname)
    {
        this.id = id;
        this.name = name;
        this.new_app_image = new_app_image;
        this.storefirst = storefirst;
        this.isSpecial = isSpecial;
        this.lstLevelTwoCategory = lstLevelTwoCategory;
        this.t_levelTwoCatname = t_levelTwoCatname;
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

    public boolean isStorefirst() {
        return storefirst;
    }

    public void setStorefirst(boolean storefirst) {
        this.storefirst = storefirst;
    }

    public List<Object> getLstLevelTwoCategory() {
        return lstLevelTwoCategory;
    }

    public void setLstLevelTwoCategory(List<Object> lstLevelTwoCategory) {
        this.lstLevelTwoCategory = lstLevelTwoCategory;
    }

    public String getNew_app_image() {
        return new_app_image;
    }

    public void setNew_app_image(String new_app_image) {
        this.new_app_image = new_app_image;
    }

    public String getT_levelTwoCatname() {
        return t_levelTwoCatname;
    }

    public void setT_levelTwoCatname(String t_levelTwoCatname) {
        this.t_levelTwoCatname = t_levelTwoCatname;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }
}
