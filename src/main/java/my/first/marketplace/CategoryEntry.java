package my.first.marketplace;

/**
 * One category of category.php, in the order the server lists them.
 */
public class CategoryEntry {

    String category_idx;
    String category_name;

    public CategoryEntry(String category_idx, String category_name) {
        this.category_idx = category_idx;
        this.category_name = category_name;
    }
}
