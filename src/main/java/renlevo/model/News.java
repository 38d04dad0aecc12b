/*
 * Read-only data for one news item; with no setters, its fields can be filled only by reflection
 * such as Gson.
 */
package renlevo.model;

/**
 * News   赛事新闻
 */
public class News {

    private String id;
    private String title;
    private String imagePath;
    private String newsType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getNewsType() {
        return newsType;
    }
}
