/*
 * Holds the data for one list row: either a Bitmap or an image URL, plus a set of string fields.
 * Each constructor fills its own subset and leaves the rest null, so readers must know which
 * constructor built the item. The setters can fill the remaining fields later.
 */
package my.first.marketplace.misc;

import android.graphics.Bitmap;

public class ImageItem {

	private Bitmap image;
	private String title;
	/**
	 * text, text1 and text2 change meaning with the constructor; for example, the six-argument
	 * String constructor puts a date in text and a phone number in text1.
	 */
	private String text;
	private String text1;
	private String text2;
	private String type;
	private String idx;
	private String orgDate;
	
	private String name;
	private String gender;
	private String birth;
	private String orgName;
	private String relation;

	/**
	 * Set only by the image-URL constructor or by setHolder; the other constructors leave it null.
	 */
	private String holder;
	private String imageUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHolder() {
		return holder;
	}

	public void setHolder(String holder) {
		this.holder = holder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public ImageItem(Bitmap image, String title) {
		super();
		this.image = image;
		this.title = title;
	}

	public ImageItem(String relation, String name, String idx) {
		super();
		this.relation = relation;
		this.name = name;
		this.idx = idx;
	}
	public ImageItem(String relation, String name, String idx, String type) {
		super();
		this.relation = relation;
		this.name = name;
		this.idx = idx;
		this.type = type;
	}
	/**
	 * A phone given as the literal string "null" becomes an empty text1, while a real null phone
	 * throws NullPointerException from equals.
	 */
	public ImageItem(String date, String relation, String name, String phone, String idx, String orgDate) {
		super();
		this.text = date;
		this.text1 = phone.equals("null") ? "" : phone;
		this.relation = relation;
		this.name = name;
		this.idx = idx;
		this.orgDate = orgDate;
	}
	public ImageItem(Bitmap image, String title, String text) {
		super();
		this.image = image;
		this.title = title;
		this.text = text;
	}
	
	public ImageItem(Bitmap image, String title, String text, String text1) {
		super();
		this.image = image;
		this.title = title;
		this.text = text;
		this.text1 = text1;
	}
	/**
	 * Sets imageUrl instead of a Bitmap, so getImage returns null for this item.
	 */
	public ImageItem(String imageUrl, String holder, String title, String text, String text1) {
		super();
		this.imageUrl = imageUrl;
		this.holder = holder;
		this.title = title;
		this.text = text;
		this.text1 = text1;
	}
	public ImageItem(Bitmap image, String title, String text, String text1, String text2, String idx) {
		super();
		this.image = image;
		this.title = title;
		this.text = text;
		this.text1 = text1;
		this.text2 = text2;
		this.idx = idx;
	}
	
	/**
	 * Sets the person fields name, gender, birth, orgName and relation; title and the text fields
	 * stay null.
	 */
	public ImageItem(Bitmap image, String name, String gender, String birth, String orgName, String relation, String idx) {
		super();
		this.image = image;
		this.name = name;
		this.gender = gender;
		this.birth = birth;
		this.orgName = orgName;
		this.relation = relation;
		this.idx = idx;
	}
	
	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText1() {
		return text1;
	}
	public void setText1(String text1) {
		this.text1 = text1;
	}
	public String getText2() {
		return text2;
	}
	public void setText2(String text2) {
		this.text2 = text2;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOrgDate() {
		return orgDate;
	}
	public void setOrgDate(String orgDate) {
		this.orgDate = orgDate;
	}
}
