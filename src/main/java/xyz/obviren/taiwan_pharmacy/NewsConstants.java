package xyz.obviren.taiwan_pharmacy;

public class NewsConstants {
    /**
     * Preference key of the selected news keyword index. This field is not final, so any class
     * can reassign the shared value.
     */
    public static String keywordPrefKey = "news";
}
