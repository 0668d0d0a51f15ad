/*
 * Adds typed accessors for a loyalty, a sticker loyalty and a user profile. Each is stored as a
 * Serializable under a fixed key in the inherited bundle. The getters cast the stored value back,
 * so they return null when the key is absent and throw ClassCastException if another type was
 * stored under that key.
 */
package lt.cyvania.narvesen.bundle;

import android.os.Bundle;

import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.UserProfile;

public class BundleHolder extends BaseBundleHolder{

    /**
     * These keys share the bundle with the keys callers pass to the collection methods, so reusing
     * one of these names there would overwrite the entry.
     */
    private static final String LOYALTY = "loyalty";

    private static final String STICKERS = "stickers";

    private static final String PROFILE = "profile";

    public BundleHolder() {
        super();
    }

    public BundleHolder(Bundle bundle) {
        super(bundle);
    }

    public void setLoyalty(Loyalty loyalty) {

        getBundle().putSerializable(LOYALTY, loyalty);
    }

    public Loyalty getLoyalty() {
        return (Loyalty) getBundle().getSerializable(LOYALTY);
    }

    public void setStickerLoyalty(StickersLoyalty stickerLoyalty) {

        getBundle().putSerializable(STICKERS, stickerLoyalty);
    }

    public StickersLoyalty getStickerLoyalty() {
        return (StickersLoyalty) getBundle().getSerializable(STICKERS);
    }
    public UserProfile getUserProfile() {
        return (UserProfile) getBundle().getSerializable(PROFILE);
    }

    public void setUserProfile(UserProfile userProfile) {
        getBundle().putSerializable(PROFILE, userProfile);
    }
}
