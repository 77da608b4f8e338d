package xyz.obviren.taiwan_pharmacy;

public class NewsConstants {
    /**
     * This field is not final, so any class can reassign the shared value.
     */
    public static String newsType = "news";
}
