/*
 * Describes one seat in a venue for display and navigation: text for the match and the seat,
 * entrance and hall names, shape strings for the seat and its area, and a single x/y position. It
 * also keeps two Point lists, one of intermediate path points and one of entrance coordinates.
 * Being Serializable, it can be passed whole, which also requires Point to be Serializable.
 */
package renlevo.model;

import java.io.Serializable;
import java.util.List;

public class Seat implements Serializable {
    /**
     * SHAPE and SeatAreaShape are opaque strings, and nothing in this class parses them.
     */
    private String SHAPE;
    /**
     * 比赛信息：比赛时间、比赛类型、A组 A/运动员姓名 vs B组 B/运动员姓名
     */
    private String seatInfo;
    private String startTime;
    private String SeatEntranceName;
    private String TicketEntrance;
    private String AreaName;//馆名称
    private String seatDetail;
    private String SeatAreaShape;   // 面数据
    /**
     * The seat's own position is stored as two doubles rather than as a Point, and both read 0.0
     * when never set.
     */
    private double POINT_X;
    private double POINT_Y;

    /**
     * Both Point lists stay null until set, and their getters hand back the stored list itself, so
     * changes made through a getter change this Seat.
     */
    private List<Point> pathPoints ;//导航路径中间点

    public List<Point> getSeatEntranceCoordinates() {
        return SeatEntranceCoordinates;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the assignment
     * needs no this prefix.
     */
    public void setSeatEntranceCoordinates(List<Point> seatEntranceCoordinates) {
        SeatEntranceCoordinates = seatEntranceCoordinates;
    }

    private List<Point> SeatEntranceCoordinates;//场馆入口坐标

    public String getSeatInfo() {
        return seatInfo;
    }

    public void setSeatInfo(String seatInfo) {
        this.seatInfo = seatInfo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSHAPE() {
        return SHAPE;
    }

    public void setSHAPE(String SHAPE) {
        this.SHAPE = SHAPE;
    }

    public double getPOINT_X() {
        return POINT_X;
    }

    public void setPOINT_X(double POINT_X) {
        this.POINT_X = POINT_X;
    }

    public double getPOINT_Y() {
        return POINT_Y;
    }

    public void setPOINT_Y(double POINT_Y) {
        this.POINT_Y = POINT_Y;
    }

    public String getTicketEntrance() {
        return TicketEntrance;
    }

    public void setTicketEntrance(String TicketEntrance) {
        this.TicketEntrance = TicketEntrance;
    }

    public String getSeatEntranceName() {
        return SeatEntranceName;
    }

    public void setSeatEntranceName(String SeatEntranceName) {
        this.SeatEntranceName = SeatEntranceName;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String AreaName) {
        this.AreaName = AreaName;
    }

    public String getSeatDetail() {
        return seatDetail;
    }

    public void setSeatDetail(String seatDetail) {
        this.seatDetail = seatDetail;
    }

    public List<Point> getPathPoints() {
        return pathPoints;
    }

    public void setPathPoints(List<Point> pathPoints) {
        this.pathPoints = pathPoints;
    }

    public String getSeatAreaShape() {
        return SeatAreaShape;
    }

    /**
     * As with the entrance coordinates, the lowercase parameter name leaves the capitalised field
     * reachable without this.
     */
    public void setSeatAreaShape(String seatAreaShape) {
        SeatAreaShape = seatAreaShape;
    }
}
