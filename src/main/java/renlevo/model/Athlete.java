/*
 * Plain data for one athlete, filled from the server's JSON by Gson, which matches fields by name,
 * so renaming a field stops it being read. Being Serializable lets the object be put into an
 * Intent or Bundle whole.
 */
package renlevo.model;

import java.io.Serializable;

/**
 * Athlete   运动员
 */
public class Athlete implements Serializable {

    /**
     * Fields without setters can only be set by reflection, as Gson does.
     */
    private String id;
    private String name;
    private String gender;
    /**
     * Numeric fields stay 0 when the JSON lacks them, since Gson leaves unset fields at their
     * defaults.
     */
    private int age;
    private int rank;
    private int score;
    private String clothNum;
    private String assoc;
    private String assocChinese;
    private String assocEnglish;
    private String pictureName;
    private int isCollect;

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

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public String getClothNum() {
        return clothNum;
    }

    public String getAssoc() {
        return assoc;
    }

    public void setAssoc(String assoc) {
        this.assoc = assoc;
    }

    public String getAssocChinese() {
        return assocChinese;
    }

    public String getAssocEnglish() {
        return assocEnglish;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
