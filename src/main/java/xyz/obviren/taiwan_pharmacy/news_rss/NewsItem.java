package xyz.obviren.taiwan_pharmacy.news_rss;

/**
 * One news row: the title is the name, the date is the publication date, and the key is
 * the row's entry in NewsRepository's cache.
 */
public class NewsItem {
    private final String name;
    private final String description;
    private final String date;
    private final String category;
    private final String imageName;
    private final Long key;

    public NewsItem(String name, String description, String date, String category, String imageName, Long key) {
        this.name = name;
        this.description = description;
        this.date = date;
        this.category = category;
        this.imageName = imageName;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public String getImageName() {
        return imageName;
    }

    public Long getKey() {
        return key;
    }
}
