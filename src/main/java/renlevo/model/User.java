/*
 * Holds a user ID and two string prefixes for contestant images, one full-size and one small. Each
 * is read and written through plain accessors, and the class is Serializable so it can be passed
 * whole.
 */
package renlevo.model;

import java.io.Serializable;

public class User implements Serializable {
    private String contestantImageUrlPre;
    private String contestantSmallImageUrlPre;
    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getContestantSmallImageUrlPre() {
        return contestantSmallImageUrlPre;
    }

    public void setContestantSmallImageUrlPre(String contestantSmallImageUrlPre) {
        this.contestantSmallImageUrlPre = contestantSmallImageUrlPre;
    }

    public String getContestantImageUrlPre() {
        return contestantImageUrlPre;
    }

    public void setContestantImageUrlPre(String contestantImageUrlPre) {
        this.contestantImageUrlPre = contestantImageUrlPre;
    }
}
