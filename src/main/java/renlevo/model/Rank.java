/*
 * Groups one event's placings: the race type and date as strings, plus three lists of Winner held
 * in the fields one, two and three. Unlike Schedule and Seat, it does not implement Serializable.
 */
package renlevo.model;

import java.util.List;

/**
 * Rank   获胜排名
 */
public class Rank {

    /**
     * one : [{"Assoc":"新华社","Assoc_D":"Xinhua","name":"...","name_D":"..."}]
     * two : [{"Assoc":"新华社","Assoc_D":"Xinhua","name":"...","name_D":"..."}]
     * three : [{"Assoc":"新华社","Assoc_D":"Xinhua","name":" ","name_D":" "}]
     * RaceType : 男子单打
     * RaceDate : 2015/5/9
     */

    private String RaceType;
    private String RaceDate;
    /**
     * Each placing is a List rather than a single Winner, so a placing can hold more than one
     * entry. Unset lists stay null, and each getter returns the stored list itself.
     */
    private List<Winner> one;
    private List<Winner> two;
    private List<Winner> three;

    public String getRaceType() {
        return RaceType;
    }

    public void setRaceType(String RaceType) {
        this.RaceType = RaceType;
    }

    public String getRaceDate() {
        return RaceDate;
    }

    public void setRaceDate(String RaceDate) {
        this.RaceDate = RaceDate;
    }

    public List<Winner> getOne() {
        return one;
    }

    public void setOne(List<Winner> one) {
        this.one = one;
    }

    public List<Winner> getTwo() {
        return two;
    }

    public void setTwo(List<Winner> two) {
        this.two = two;
    }

    public List<Winner> getThree() {
        return three;
    }

    public void setThree(List<Winner> three) {
        this.three = three;
    }
}
