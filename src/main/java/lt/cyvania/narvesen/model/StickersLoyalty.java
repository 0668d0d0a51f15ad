/*
 * Describes one sticker loyalty: its name, collection and prize dates, point totals, the QR code
 * for getting points, and its prizes. fromJson fills it from a server JSON object with snake_case
 * keys and reads only @Expose fields. The min and max prize values are not exposed, so callers
 * must compute and set them.
 */
package lt.cyvania.narvesen.model;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StickersLoyalty implements Serializable {
    public static String LOYALTY_TAG = "stickersLoyalty";
    public static String LOYALTY_SIZE = "stickersLoyaltySize";
    public static String STICKERS_MIN_PRIZE_VALUE = "stickersMinPrizeValue";
    /**
     * These key strings match the snake_case names Gson derives from the fields below, e.g.
     * loyaltyId becomes "loyalty_id".
     */
    public static String LOYALTY_ID_TAG = "loyalty_id";
    public static String LOYALTY_NAME_TAG = "loyalty_name";
    public static String LOYALTY_IMAGE_URL_TAG = "image_url";
    public static String LOYALTY_MAX_POINTS_TAG = "max_points";
    public static String LOYALTY_USER_POINTS_TAG = "user_points";
    public static String LOYALTY_COLLECT_START_DATE_TAG = "collect_start_date";
    public static String LOYALTY_COLLECT_END_DATE_TAG = "collect_end_date";
    public static String LOYALTY_GET_PRIZE_END_DATE_TAG = "get_prize_end_date";
    public static String LOYALTY_GET_START_DATE_TAG = "collect_start_date";
    public static String LOYALTY_QR_GET_POINTS_TAG = "qr_code_get_points";
    public static String LOYALTY_DESCRIPTION_TAG = "description";
    public static String LOYALTY_DELETED = "is_deleted";

    @Expose
    private String collectEndDate;
    @Expose
    private String collectStartDate;
    @Expose
    private String description;
    @Expose
    private String getPrizeEndDate;
    @Expose
    private String imageUrl;
    /**
     * Filled from "is_deleted" as a number; a JSON boolean there makes Gson throw.
     */
    @Expose
    private int isDeleted;
    @Expose
    private int loyaltyId;
    @Expose
    private String loyaltyName;
    @Expose
    private int maxPoints;
    /**
     * Starts as the constructor's empty list. A "prizes" array in the JSON replaces it, and
     * addPrize appends to whichever list is current.
     */
    @Expose
    private List<Prize> prizes;
    @Expose
    private String qrCodeGetPoints;
    @Expose
    private int userPoints;

    private int maxPrizeValue;
    private int minPrizeValue;

    /**
     * Gson calls this no-argument constructor in fromJson, so JSON without "prizes" still gives an
     * empty list.
     */
    public StickersLoyalty() {
        prizes = new ArrayList<Prize>();
    }

    /**
     * Turns the object back into text and parses it with Gson, e.g. "get_prize_end_date" fills
     * getPrizeEndDate and unknown keys are ignored. Text in a number field such as "max_points"
     * makes Gson throw JsonSyntaxException.
     */
    public static StickersLoyalty fromJson(JSONObject json) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        StickersLoyalty stickersLoyalty = gson.fromJson(json.toString(), StickersLoyalty.class);
        // Logs the default Object toString (class name and hash) at error level, not the field
        // values.
        Log.e("printing...", ":" + stickersLoyalty);
        return stickersLoyalty;
    }

    public int getLoyaltyId() {
        return loyaltyId;
    }

    public String getLoyaltyName() {
        return loyaltyName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getUserPoints() {
        return userPoints;
    }

    public String getCollectEndDate() {
        return collectEndDate;
    }

    public String getCollectStartDate() {
        return collectStartDate;
    }

    public String getGetPrizeEndDate() {
        return getPrizeEndDate;
    }

    /**
     * Named ...Url, but these read and write qrCodeGetPoints, which is filled from
     * "qr_code_get_points".
     */
    public String getQrCodeGetPointsUrl() {
        return qrCodeGetPoints;
    }

    public String getDescription() {
        return description;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setLoyaltyId(int loyaltyId) {
        this.loyaltyId = loyaltyId;
    }

    public void setLoyaltyName(String loyaltyName) {
        this.loyaltyName = loyaltyName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    public void setCollectEndDate(String collectEndDate) {
        this.collectEndDate = collectEndDate;
    }

    public void setCollectStartDate(String collectStartDate) {
        this.collectStartDate = collectStartDate;
    }

    public void setGetPrizeEndDate(String getPrizeEndDate) {
        this.getPrizeEndDate = getPrizeEndDate;
    }

    public void setQrCodeGetPointsUrl(String qrCodeGetPoints) {
        this.qrCodeGetPoints = qrCodeGetPoints;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * Appends in place; getPrizes returns the same list, so holders of it see the new prize.
     */
    public void addPrize(Prize prize) {
        prizes.add(prize);
    }

    public int getMinPrizeValue() {
        return minPrizeValue;
    }

    public void setMinPrizeValue(int minPrizeValue) {
        this.minPrizeValue = minPrizeValue;
    }

    public int getMaxPrizeValue() {
        return maxPrizeValue;
    }

    public void setMaxPrizeValue(int maxPrizeValue) {
        this.maxPrizeValue = maxPrizeValue;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
