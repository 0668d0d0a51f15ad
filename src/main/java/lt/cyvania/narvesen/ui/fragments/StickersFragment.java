/*
 * Shows sticker loyalty entries read from the fragment's argument Bundle and, on first use, opens
 * a hint screen. onCreateView inflates the layout and may schedule the hint. onActivityCreated,
 * and onHiddenChanged when the fragment is shown again, call setData. setData unwraps the
 * arguments, keeps only indexes that pass the deleted flag and date window, builds each entry with
 * setLoyaltyObject and sets a new StickerLoyaltiesAdapter on the list. setData uses loyaltiesList,
 * so it must run after onCreateView. setLoyaltyObject may set isLoggedIn as a side effect, and
 * that value is then handed to the adapter.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.adapters.StickerLoyaltiesAdapter;
import lt.cyvania.narvesen.model.Prize;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.activities.HintActivity;

public class StickersFragment extends BaseFragment {

    public static final String TAG = "StickersFragment";
    private ListView loyaltiesList;
    private View view;

    /**
     * Set to true by setLoyaltyObject on the first user-points value of -1, and never set back to
     * false, so it stays true for later setData calls.
     */
    private boolean isLoggedIn = false;

    public static final String IS_LOGGED_IN_TAG = "isLoggedIn";

    public StickersFragment() {
    }

    public static StickersFragment instance() {
        StickersFragment fragment = new StickersFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stickers, container, false);

        loyaltiesList = (ListView) view.findViewById(R.id.sticker_loyalties_list);


        // The flag is written when the hint opens, so the hint opens only once for each app data
        // store, and a view left before then leaves it to the next one.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "lt.cyvania.narvesen", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isFirstTime", true)) {
            showHint(view);
        }
        return view;
    }

    /**
     * Loyalty fields are read from flat keys made of a tag plus the index i. Prize keys add j by
     * string concatenation with "_" between, so loyalty 0, prize 3 reads PRIZE_ID_TAG + "0_3".
     */
    private StickersLoyalty setLoyaltyObject(Bundle bundle, int i) {
        StickersLoyalty stickersLoyalty = new StickersLoyalty();
        stickersLoyalty.setLoyaltyId(bundle.getInt(StickersLoyalty.LOYALTY_ID_TAG + i));
        stickersLoyalty.setLoyaltyName(bundle.getString(StickersLoyalty.LOYALTY_NAME_TAG + i));
        stickersLoyalty.setImageUrl(bundle.getString(StickersLoyalty.LOYALTY_IMAGE_URL_TAG + i));
        stickersLoyalty.setMaxPoints(bundle.getInt(StickersLoyalty.LOYALTY_MAX_POINTS_TAG + i));
        int userPoints = bundle.getInt(StickersLoyalty.LOYALTY_USER_POINTS_TAG + i);
        // A stored value of -1 sets the flag once and shows as 0 points; any later -1 also becomes
        // 0 but leaves the flag as it is.
        if (!isLoggedIn && userPoints == -1) {
            isLoggedIn = true;
            userPoints = 0;
        }
        if (userPoints == -1) userPoints = 0;
        stickersLoyalty.setUserPoints(userPoints);

        stickersLoyalty.setCollectEndDate(bundle.getString(StickersLoyalty.LOYALTY_COLLECT_END_DATE_TAG + i));
        stickersLoyalty.setGetPrizeEndDate(bundle.getString(StickersLoyalty.LOYALTY_GET_PRIZE_END_DATE_TAG + i));
        stickersLoyalty.setQrCodeGetPointsUrl(bundle.getString(StickersLoyalty.LOYALTY_QR_GET_POINTS_TAG + i));
        stickersLoyalty.setDescription(bundle.getString(StickersLoyalty.LOYALTY_DESCRIPTION_TAG + i));

        // A missing prize count reads as 0, so the loop is skipped and the min and max setters are
        // never called for this entry.
        int size = bundle.getInt(Prize.PRIZE_SIZE_TAG + i);
        // Min and max count only positive prize values. For values 0, 50 and 20 the result is min
        // 20 and max 50; if every value is 0 or less, min stays 999999999 and max stays 0.
        int minPrizeValue = 999999999;
        int maxPrizeValue = 0;
        for (int j = 0; j < size; j++) {
            Prize prize = new Prize();
            prize.setPrizeId(bundle.getInt(Prize.PRIZE_ID_TAG + i + "_" + j));
            prize.setPrizeName(bundle.getString(Prize.PRIZE_NAME_TAG + i + "_" + j));
            prize.setPrizeImageUrl(bundle.getString(Prize.PRIZE_IMAGE_URL_TAG + i + "_" + j));

            int prizeValue = bundle.getInt(Prize.PRIZE_VALUE_TAG + i + "_" + j);
            prize.setPrizeValue(prizeValue);
            if (minPrizeValue > prizeValue && prizeValue > 0) {
                minPrizeValue = prizeValue;
            }
            if (maxPrizeValue < prizeValue && prizeValue > 0) {
                maxPrizeValue = prizeValue;
            }
            // Both values are written after each prize, so the last write holds the bounds over
            // all prizes.
            stickersLoyalty.setMinPrizeValue(minPrizeValue);
            stickersLoyalty.setMaxPrizeValue(maxPrizeValue);
            stickersLoyalty.addPrize(prize);
        }
        return stickersLoyalty;
    }

    /**
     * Opens HintActivity 1200 ms later with a fade. Nothing happens if v is null, or if the
     * fragment has left its activity by then.
     */
    public void showHint(View v){

        if(v!= null){
            // The Handler is created without a Looper argument, so it posts to the looper of the
            // thread calling showHint, which is the UI thread when called from onCreateView.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 1200 ms delay can outlast the fragment's attachment; without this check
                    // getActivity() below would be null.
                    if (getActivity() == null) {
                        return;
                    }
                    // commit() writes synchronously, so the flag is stored before HintActivity
                    // starts.
                    getActivity().getSharedPreferences("lt.cyvania.narvesen", Context.MODE_PRIVATE).edit()
                            .putBoolean("isFirstTime", false).commit();
                    Intent intent = new Intent(getActivity(), HintActivity.class);
                    startActivity(intent);

                    // Must follow startActivity to apply the fade animations to that transition.
                    getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                }
            }, 1200);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so loyaltiesList is already set when setData uses it.
        Bundle bundle = this.getArguments();
        setData(bundle);
    }


    @Override
    protected String getScreenName() {
        return getString(R.string.screen_stickers);
    }

    private void setData(Bundle bundle) {
        // Arguments may hold the data either nested under LOYALTY_TAG or flat at the top level;
        // both layouts are read the same way after this step.
        if (bundle != null && bundle.containsKey(StickersLoyalty.LOYALTY_TAG)) {
            bundle = bundle.getBundle(StickersLoyalty.LOYALTY_TAG);
        }
        int size = 0;
        // A null bundle or a missing size key leaves size at 0, which gives an empty list and an
        // empty adapter.
        if (bundle != null && bundle.getInt(StickersLoyalty.LOYALTY_SIZE) != 0) {
            size = bundle.getInt(StickersLoyalty.LOYALTY_SIZE);
        }
        ArrayList<StickersLoyalty> stickersLoyalties = new ArrayList<StickersLoyalty>();
        for (int i = 0; i < size; i++) {

            String valid_until = bundle.getString(StickersLoyalty.LOYALTY_GET_PRIZE_END_DATE_TAG + i);
            // Dates are parsed as midnight of that day in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = null;
            try {
                // A missing end date falls back to a far-future date, so the entry never expires.
                if(valid_until!=null)
                strDate = sdf.parse(valid_until);
                else
                strDate = sdf.parse("2110-12-12");

            } catch (ParseException e) {
                e.printStackTrace();
            }
            String valid_from = bundle.getString(StickersLoyalty.LOYALTY_GET_START_DATE_TAG + i);

            Log.e("valid_from", "valid from:" + valid_from+" valid untill:"+valid_until);
            // The filter below keeps an entry until one day (86400000 ms) after its end midnight,
            // so the whole end day counts. It keeps it only after its start midnight, with a
            // missing start date treated as long past.
            Date vf = null;
            try {
                if(valid_from!=null)
                vf = sdf.parse(valid_from);
                else
                vf = sdf.parse("1990-01-01");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Show only loyalties that are not deleted and are within their validity period (end date inclusive)
            if(bundle.getInt(StickersLoyalty.LOYALTY_DELETED + i) == 0)
            if (System.currentTimeMillis() < strDate.getTime() + 86400000)
            if (System.currentTimeMillis() > vf.getTime())
                stickersLoyalties.add(setLoyaltyObject(bundle, i));
        }
        // isLoggedIn is read only after every kept entry has been parsed, so a -1 points value at
        // any index affects the whole adapter.
        StickerLoyaltiesAdapter adapter = new StickerLoyaltiesAdapter(getActivity(), stickersLoyalties, isLoggedIn);

        loyaltiesList.setClickable(true);
        loyaltiesList.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again rebuilds the list from the same arguments, so the date filter
        // is checked again against the current time.
        if (!hidden && getArguments() != null) {
            Bundle bundle = this.getArguments();
            setData(bundle);
        }
        super.onHiddenChanged(hidden);
    }
}
