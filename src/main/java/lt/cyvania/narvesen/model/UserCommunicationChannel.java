/*
 * Snapshots, at construction, which contact channels App reports as available, plus the push
 * registration id; later changes in App are not picked up.
 */
package lt.cyvania.narvesen.model;

import com.google.gson.annotations.Expose;

import lt.cyvania.narvesen.App;

public class UserCommunicationChannel {

    @Expose
    private boolean email;
    @Expose
    private boolean sms;
    @Expose
    private boolean push;
    @Expose
    private String pushToken;

    public UserCommunicationChannel() {
        App app = App.instance();

        email = app.isEmailAvailable();
        sms = app.isSmsAvailable();
        push = app.isPushAvailable();
        pushToken = app.getGcmRegId();

    }
}
