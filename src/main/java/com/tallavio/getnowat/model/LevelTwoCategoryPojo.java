package com.tallavio.getnowat.model;

import java.io.Serializable;
import java.util.List;

/**
 * A level-two category, Gson-filled from the server's "Category" object. It travels under
 * LEVEL_TWO_CAT and inside LevelOneCategoryPojo, so it and its level-three list are Serializable.
 * The level-three list and the joined name are set by the app.
 */
public class LevelTwoCategoryPojo implements Serializable {

    private String id;
    private String name;
    private String image;
    private List<LevelThreeCategoryPojo> lstLevelThreeCategory;
    private String t_levelThreeCatname;

    public LevelTwoCategoryPojo() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<LevelThreeCategoryPojo> getLstLevelThreeCategory() {
        return lstLevelThreeCategory;
    }

    public void setLstLevelThreeCategory(List<LevelThreeCategoryPojo> lstLevelThreeCategory) {
        this.lstLevelThreeCategory = lstLevelThreeCategory;
    }

    public String getT_levelThreeCatname() {
        return t_levelThreeCatname;
    }

    public void setT_levelThreeCatname(String t_levelThreeCatname) {
        this.t_levelThreeCatname = t_levelThreeCatname;
    }
}
