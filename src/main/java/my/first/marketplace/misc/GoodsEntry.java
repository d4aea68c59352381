/*
 * Holds one goods item as strings: index, title, price, description, date and thumbnail URL.
 * MainImageAdapter shows the title and thumbnail and passes the index to GoodsDetailActivity as
 * "goods_idx".
 */
package my.first.marketplace.misc;

public class GoodsEntry {

    private String mIdx;
    private String mTitle;
    private String mPrice;
    private String mDesc;
    private String mDate;
    private String mThumbnailUrl;
    private String mVendorThumbnailUrl;

    /**
     * Stores every value as given, without parsing the price or the date.
     */
    public GoodsEntry(String idx, String title, String price, String desc, String date, String thumbnailUrl){
        mIdx = idx;
        mTitle = title;
        mPrice = price;
        mDesc = desc;
        mDate = date;
        mThumbnailUrl = thumbnailUrl;

    }


    public String getmIdx() {
        return mIdx;
    }

    public String  getTitle(){
        return this.mTitle;
    }

    public String getPrice(){
        return this.mPrice;
    }

    public String getDesc(){
        return this.mDesc;
    }

    public String getDate(){
        return this.mDate;
    }

    public String getThumbnailUrl(){
        return this.mThumbnailUrl;
    }


    public void setmDesc(String pDesc){this.mDesc = pDesc;}

    public void setmIdx(String mIdx) {
        this.mIdx = mIdx;
    }
}
