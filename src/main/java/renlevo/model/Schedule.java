/*
 * Carries one scheduled match as flat string fields: event type, round, table, status, time and
 * date; four player slots, each with an ID, name, association and picture name; an overall score
 * line; and seven per-game score slots. A player slot is named by side (A or B) and position (1 or
 * 2), so a singles match in the sample fills only A1 and B1 and leaves the 2 slots empty. Besides
 * these it keeps a favourite flag, isCollect, and a public updating flag. Being Serializable, a
 * whole instance can be passed as one object, both flags included.
 */
package renlevo.model;

import java.io.Serializable;

/**
 * Schedule   赛事日程
 */
public class Schedule implements Serializable {

    /**
     * ID : 27766
     * RaceType : 男子单打
     * Round : B组预+淘汰赛 A组决赛
     * TableNum : 7
     * RaceStatus : RaceEnd
     * RaceTime : 00:00:00
     * RaceDate : 4月25日
     * PlayerA1ID : 434
     * PlayerA2ID :
     * PlayerB1ID : 1229
     * PlayerB2ID :
     * PlayerA1Name : ...
     * PlayerA2Name :
     * PlayerA1Assoc : Sichuan
     * PlayerA2Assoc :
     * PlayerB1Assoc : ITalyula
     * PlayerB2Assoc :
     * PlayerScore : 3:0  3:2  1:3
     * PlayerB1Name : ...
     * PlayerB2Name :
     * PlayerA1PictureName :
     * PlayerA2PictureName :
     * PlayerB1PictureName :
     * PlayerB2PictureName :
     * race1 : 7:11
     * race2 : 7:11
     * race3 : 7:11
     * race4 :
     * race5 :
     * race6 :
     * race7 :
     */

    private String ID;
    /**
     * RaceType and Round are plain strings, for example 男子单打 and a round label, and are not
     * checked against any fixed set of values.
     */
    private String RaceType;
    private String Round;
    /**
     * TableNum is kept as a string even though the sample value 7 is numeric, so it must be parsed
     * before any arithmetic.
     */
    private String TableNum;
    /**
     * RaceStatus holds a status token such as RaceEnd and can only be compared as a string.
     */
    private String RaceStatus;
    private String RaceTime;
    private String RaceDate;
    /**
     * Player IDs are strings. In the sample an empty string, not null, marks an unused slot, so
     * checks for an absent player must cover both.
     */
    private String PlayerA1ID;
    private String PlayerA2ID;
    private String PlayerB1ID;
    private String PlayerB2ID;
    private String PlayerA1Name;
    private String PlayerA2Name;
    private String PlayerA1Assoc;
    private String PlayerA2Assoc;
    private String PlayerB1Assoc;
    private String PlayerB2Assoc;
    /**
     * PlayerScore packs several space-separated a:b pairs into one string, for example 3:0  3:2
     * 1:3, and is kept apart from the race1 to race7 slots.
     */
    private String PlayerScore;
    private String PlayerB1Name;
    private String PlayerB2Name;
    private String PlayerA1PictureName;
    private String PlayerA2PictureName;
    private String PlayerB1PictureName;
    private String PlayerB2PictureName;
    /**
     * race1 to race7 allow up to seven games, each an a:b string such as 7:11. Slots past the
     * recorded games stay empty, as race4 to race7 do in the sample.
     */
    private String race1;
    private String race2;
    private String race3;
    private String race4;
    private String race5;
    private String race6;
    private String race7;
    /**
     * 是否收藏该比赛
     */
    private int isCollect;

    /**
     * Each accessor only reads or writes its matching field, with no validation, trimming or null
     * check, so whatever a setter receives comes back unchanged.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getRaceType() {
        return RaceType;
    }

    public void setRaceType(String RaceType) {
        this.RaceType = RaceType;
    }

    public String getRound() {
        return Round;
    }

    public void setRound(String Round) {
        this.Round = Round;
    }

    public String getTableNum() {
        return TableNum;
    }

    public void setTableNum(String TableNum) {
        this.TableNum = TableNum;
    }

    public String getRaceStatus() {
        return RaceStatus;
    }

    public void setRaceStatus(String RaceStatus) {
        this.RaceStatus = RaceStatus;
    }

    public String getRaceTime() {
        return RaceTime;
    }

    public void setRaceTime(String RaceTime) {
        this.RaceTime = RaceTime;
    }

    public String getRaceDate() {
        return RaceDate;
    }

    public void setRaceDate(String RaceDate) {
        this.RaceDate = RaceDate;
    }

    public String getPlayerA1ID() {
        return PlayerA1ID;
    }

    public void setPlayerA1ID(String PlayerA1ID) {
        this.PlayerA1ID = PlayerA1ID;
    }

    public String getPlayerA2ID() {
        return PlayerA2ID;
    }

    public void setPlayerA2ID(String PlayerA2ID) {
        this.PlayerA2ID = PlayerA2ID;
    }

    public String getPlayerB1ID() {
        return PlayerB1ID;
    }

    public void setPlayerB1ID(String PlayerB1ID) {
        this.PlayerB1ID = PlayerB1ID;
    }

    public String getPlayerB2ID() {
        return PlayerB2ID;
    }

    public void setPlayerB2ID(String PlayerB2ID) {
        this.PlayerB2ID = PlayerB2ID;
    }

    public String getPlayerA1Name() {
        return PlayerA1Name;
    }

    public void setPlayerA1Name(String PlayerA1Name) {
        this.PlayerA1Name = PlayerA1Name;
    }

    public String getPlayerA2Name() {
        return PlayerA2Name;
    }

    public void setPlayerA2Name(String PlayerA2Name) {
        this.PlayerA2Name = PlayerA2Name;
    }

    public String getPlayerA1Assoc() {
        return PlayerA1Assoc;
    }

    public void setPlayerA1Assoc(String PlayerA1Assoc) {
        this.PlayerA1Assoc = PlayerA1Assoc;
    }

    public String getPlayerA2Assoc() {
        return PlayerA2Assoc;
    }

    public void setPlayerA2Assoc(String PlayerA2Assoc) {
        this.PlayerA2Assoc = PlayerA2Assoc;
    }

    public String getPlayerB1Assoc() {
        return PlayerB1Assoc;
    }

    public void setPlayerB1Assoc(String PlayerB1Assoc) {
        this.PlayerB1Assoc = PlayerB1Assoc;
    }

    public String getPlayerB2Assoc() {
        return PlayerB2Assoc;
    }

    public void setPlayerB2Assoc(String PlayerB2Assoc) {
        this.PlayerB2Assoc = PlayerB2Assoc;
    }

    public String getPlayerScore() {
        return PlayerScore;
    }

    public void setPlayerScore(String PlayerScore) {
        this.PlayerScore = PlayerScore;
    }

    public String getPlayerB1Name() {
        return PlayerB1Name;
    }

    public void setPlayerB1Name(String PlayerB1Name) {
        this.PlayerB1Name = PlayerB1Name;
    }

    public String getPlayerB2Name() {
        return PlayerB2Name;
    }

    public void setPlayerB2Name(String PlayerB2Name) {
        this.PlayerB2Name = PlayerB2Name;
    }

    public String getPlayerA1PictureName() {
        return PlayerA1PictureName;
    }

    public void setPlayerA1PictureName(String PlayerA1PictureName) {
        this.PlayerA1PictureName = PlayerA1PictureName;
    }

    public String getPlayerA2PictureName() {
        return PlayerA2PictureName;
    }

    public void setPlayerA2PictureName(String PlayerA2PictureName) {
        this.PlayerA2PictureName = PlayerA2PictureName;
    }

    public String getPlayerB1PictureName() {
        return PlayerB1PictureName;
    }

    public void setPlayerB1PictureName(String PlayerB1PictureName) {
        this.PlayerB1PictureName = PlayerB1PictureName;
    }

    public String getPlayerB2PictureName() {
        return PlayerB2PictureName;
    }

    public void setPlayerB2PictureName(String PlayerB2PictureName) {
        this.PlayerB2PictureName = PlayerB2PictureName;
    }

    /**
     * The race getters are separate methods, so code that walks all games must call getRace1
     * through getRace7 in turn rather than index a collection.
     */
    public String getRace1() {
        return race1;
    }

    public void setRace1(String race1) {
        this.race1 = race1;
    }

    public String getRace2() {
        return race2;
    }

    public void setRace2(String race2) {
        this.race2 = race2;
    }

    public String getRace3() {
        return race3;
    }

    public void setRace3(String race3) {
        this.race3 = race3;
    }

    public String getRace4() {
        return race4;
    }

    public void setRace4(String race4) {
        this.race4 = race4;
    }

    public String getRace5() {
        return race5;
    }

    public void setRace5(String race5) {
        this.race5 = race5;
    }

    public String getRace6() {
        return race6;
    }

    public void setRace6(String race6) {
        this.race6 = race6;
    }

    public String getRace7() {
        return race7;
    }

    public void setRace7(String race7) {
        this.race7 = race7;
    }

    /**
     * isCollect is an int flag rather than a boolean. It reads 0 until setIsCollect is called, and
     * nothing here limits it to 0 or 1.
     */
    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * updating is public, has no accessor and defaults to false. It is not transient, so it is
     * written along with the data whenever an instance is serialized.
     */
    public boolean updating;
}
