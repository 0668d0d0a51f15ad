/*
 * Wraps a list of stickers loyalties under the JSON key "result". The list starts empty, so
 * getResult returns an empty list until setResult replaces it.
 */
package lt.cyvania.narvesen.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class StickersLoyalties {

    @Expose
    private List<StickersLoyalty> result;

    public StickersLoyalties() {
        result = new ArrayList<StickersLoyalty>();
    }

    public List<StickersLoyalty> getResult() {
        return result;
    }

    public void setResult(ArrayList<StickersLoyalty> mResult) {
        result = mResult;
    }
}
