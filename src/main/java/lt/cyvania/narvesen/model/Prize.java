/*
 * Plain serializable value that holds one prize's id, image URL, name and value, plus a checked
 * flag kept alongside them.
 */
package lt.cyvania.narvesen.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Prize implements Serializable{

    public static String PRIZE_TAG = "prize";
    public static String PRIZE_SIZE_TAG = "prizeSize";
    
	public static String PRIZE_ID_TAG = "prizeId";
	public static String PRIZE_NAME_TAG = "prizeName";
    public static String PRIZE_IMAGE_URL_TAG = "prizeImageUrl";
	public static String PRIZE_VALUE_TAG = "prizeValue";
	
	@Expose
	private int prizeId;
	@Expose
	private String prizeImageUrl;
	@Expose
	private String prizeName;
	@Expose
	private int prizeValue;
	
	private boolean isChecked = false;

	public int getPrizeId() {
		return prizeId;
	}

	public String getPrizeImageUrl() {
		return prizeImageUrl;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public int getPrizeValue() {
		return prizeValue;
	}

	public void setPrizeId(int prizeId) {
		this.prizeId = prizeId;
	}

	public void setPrizeImageUrl(String prizeImageUrl) {
		this.prizeImageUrl = prizeImageUrl;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public void setPrizeValue(int prizeValue) {
		this.prizeValue = prizeValue;
	}	
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	
}
