package my.first.marketplace;

/**
 * The account screen's wish list: FragmentGoods with is_wish_list and the bookmarked goods_idx
 * list (wish_list) as arguments.
 */
public class FragmentWishList extends FragmentGoods {
}
