package xyz.obviren.taiwan_pharmacy.news_rss;

/**
 * One news row: the title is the name, the publication date is shown as the price, and the key is
 * the row's entry in NewsRepository's cache.
 */
public class NewsItem {
    private final String name;
    private final String description;
    private final String price;
    private final String category;
    private final String imageName;
    private final Long key;

    public NewsItem(String name, String description, String price, String category, String imageName, Long key) {
        this.name = name;
        this.description = description;
        this.price = price;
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

    public String getPrice() {
        return price;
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
