/*
 * Carries a user's account data between app and server. Constructors fill the device id and form
 * fields, and toJson and fromJson convert it using snake_case keys and only @Expose fields. The
 * server-given token decides isLoggedIn. Password fields hold the plain, new and old values for a
 * change request.
 */
package lt.cyvania.narvesen.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

import lt.cyvania.narvesen.helpers.UidHelper;

public class UserProfile implements Serializable {

    /**
     * Values for profileType; a profile never passed to setProfileType keeps 0, matching neither.
     */
    public static final int FACEBOOK = 1;
    public static final int NATIVE = 2;

    @Expose
    private int userSex;
    /**
     * Sent as "user_phone_os"; it is 1 for any profile built through a constructor.
     */
    @Expose
    private int userPhoneOs = 1;
    @Expose
    private String userDeviceId;
    @Expose
    private String userCity;
    @Expose
    private String userName;
    @Expose
    private String userEmail;
    @Expose
    private String userMobilePhone;
    @Expose
    private String userPassword;
    @Expose
    private String userPasswordNew;
    @Expose
    private String userPasswordOld;
    @Expose
    private String userBirthDate;
    @Expose
    private String token;

    @Expose
    private int profileType;

    /**
     * userPassword and userPasswordNew both receive newPass, so the JSON carries it under
     * "user_password" and "user_password_new". token and profileType stay null and 0.
     */
    public UserProfile(Context context, String name, String email, String phone, String newPass, String oldPass, String city, int sex, String dateOfBirth) {
        this.userDeviceId = UidHelper.getAndroidId(context);

        // Reads the id a second time just for the error-level log entry.
        Log.e("userDeviceId =", UidHelper.getAndroidId(context));

        this.userName = name;
        this.userCity = city;
        this.userEmail = email;
        this.userMobilePhone = phone;
        this.userPassword = newPass;
        this.userPasswordNew = newPass;
        this.userPasswordOld = oldPass;
        this.userSex = sex;
        this.userBirthDate = dateOfBirth;
    }

    /**
     * Every field except userDeviceId and userPhoneOs stays null or 0, so isLoggedIn is false
     * until setToken gives a non-empty token.
     */
    public UserProfile(Context context) {
        this.userDeviceId = UidHelper.getAndroidId(context);
        Log.e("userDeviceId =", UidHelper.getAndroidId(context));
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Returns the int widened to double, e.g. 1 becomes 1.0.
     */
    public double getUserPhoneOs() {
        return userPhoneOs;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserDeviceId() {
        return userDeviceId;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getUserMobilePhone() {
        return userMobilePhone;
    }

    public void setUserMobilePhone(String userMobilePhone) {
        this.userMobilePhone = userMobilePhone;
    }

    public String getUserBirthDate() {
        return userBirthDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserPasswordNew() {
        return userPasswordNew;
    }

    public void setUserPasswordNew(String userPasswordNew) {
        this.userPasswordNew = userPasswordNew;
    }

    public String getUserPasswordOld() {
        return userPasswordOld;
    }

    public void setUserPasswordOld(String userPasswordOld) {
        this.userPasswordOld = userPasswordOld;
    }

    public void setUserBirthDate(String userBirthDate) {
        this.userBirthDate = userBirthDate;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both mean logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    /**
     * Writes keys such as "user_mobile_phone" and "user_birth_date". Gson omits null fields by
     * default, so a profile without a token has no "token" key.
     */
    public static String toJson(UserProfile userProfile) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        Type type = new TypeToken<UserProfile>(){}.getType();

        String json = gson.toJson(userProfile, type);
        return json;
    }

    /**
     * UserProfile has no no-argument constructor, so Gson builds it without running one. Keys
     * absent from the JSON leave fields at Java defaults, e.g. a missing "user_phone_os" gives 0,
     * not 1. A null or empty string returns null.
     */
    public static UserProfile fromJson(String json) {

        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        UserProfile userProfile = gson.fromJson(json, UserProfile.class);
        return userProfile;
    }


}
