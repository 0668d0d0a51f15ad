/*
 * List adapter that fills one row per prize: its name, its sticker count followed by a matching
 * word form, an image loaded from its URL, and a gray background when the prize is checked. Clicks
 * are not handled here; each one sends an empty message to the Handler the owner supplies, so the
 * owner decides what picking a prize means. The list may pass back a used view, so every bind
 * resets the background and the listener for the current item.
 */
package lt.cyvania.narvesen.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.images.MyImageLoader;
import lt.cyvania.narvesen.model.Prize;

public class PrizesAdapter extends ArrayAdapter<Prize> {
    private Activity context;
    MyImageLoader imageLoader;
    private Handler clickListener;

    public PrizesAdapter(Activity context, List<Prize> items,Handler clickListener) {
        super(context, 0, items);
        this.context = context;
        this.clickListener=clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final Prize item = getItem(position);
            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.prize_item, null);
            } else {
                view = convertView;
            }

            view.setBackgroundColor(Color.WHITE);
            // Both branches set a color because a reused row may still carry the previous item's
            // gray.
            if (item.isChecked()) {
                view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prize value travels as message.what; for example, a 20-sticker prize
                    // sends what = 20.
                    clickListener.sendEmptyMessage(item.getPrizeValue());
                }
            });

            TextView stickersCount = (TextView) view.findViewById(R.id.stickers_count_prize_item);
            TextView prizeTextView = (TextView) view.findViewById(R.id.prize_text_prize_item);
            ImageView image = (ImageView) view.findViewById(R.id.prize_image_prize_item);

            Log.e("imageLoader",":"+item.getPrizeImageUrl());
            imageLoader = new MyImageLoader(context.getApplicationContext());
            imageLoader.get(item.getPrizeImageUrl(), image, R.drawable.img_placeholder);

            stickersCount.setText(item.getPrizeValue() + getStickerStringValue(item.getPrizeValue()));
            prizeTextView.setText(item.getPrizeName());


            return view;
        } catch (Exception ex) {
            Log.e("StickerLoyaltiesAdapter", "error", ex);
            return null;
        }

    }

    /**
     * Picks one of three word forms to follow the number. Traces: 1, 21 and 111 hit the first
     * branch, while 11 does not; 2 to 9 take the second; 10, 12 and 20 take the third; 22 and 35
     * reach the last branch, which gives the same form as the second.
     */
    private String getStickerStringValue(int value) {
        String stringValue = "";
        if (value % 10 == 1 && value != 11) {
            stringValue = " lipdukas";
        } else if (value > 1 && value <= 9) {
            stringValue = " lipdukai";
        } else if (value % 10 == 0 || (value > 10 && value < 20)) {
            stringValue = " lipdukų";
        } else {
            stringValue = " lipdukai";
        }
        return stringValue;
    }
}
