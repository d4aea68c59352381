/*
 * Holds one entry that JsonReader builds from a goods object: its name, description, index and
 * thumbnail URL. All four are kept as strings exactly as passed in and are exposed through getters
 * and setters.
 */
package my.first.marketplace.misc;

public class BrandsEntry {

    private String mVendorName;
    private String mVendorDesc;
    /**
     * Filled from goods_idx through getString, so a numeric index arrives here as a string.
     */
    private String mVendorIdx;
    /**
     * Already carries the server domain, which JsonReader puts in place of "..".
     */
    private String mVendorThumbnailUrl;

    public BrandsEntry(String vendorName, String vendorDesc, String vendorIdx, String vendorThumbnailUrl){
        mVendorName = vendorName;
        mVendorDesc = vendorDesc;
        mVendorIdx = vendorIdx;
        mVendorThumbnailUrl = vendorThumbnailUrl;
    }

    public String getmVendorName() {
        return mVendorName;
    }

    public void setmVendorName(String mVendorName) {
        this.mVendorName = mVendorName;
    }

    public String getmVendorDesc() {
        return mVendorDesc;
    }

    public void setmVendorDesc(String mVendorDesc) {
        this.mVendorDesc = mVendorDesc;
    }

    public String getmVendorIdx() {
        return mVendorIdx;
    }

    public void setmVendorIdx(String mVendorIdx) {
        this.mVendorIdx = mVendorIdx;
    }

    public String getmVendorThumbnailUrl() {
        return mVendorThumbnailUrl;
    }

    public void setmVendorThumbnailUrl(String mVendorThumbnailUrl) {
        this.mVendorThumbnailUrl = mVendorThumbnailUrl;
    }
}
