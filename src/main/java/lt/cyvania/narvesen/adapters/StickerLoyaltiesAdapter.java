/*
 * List adapter for the user's sticker loyalty programs. Each row shows the program name, the
 * user's points over the maximum, and an image whose URL carries a width for the screen. Tapping
 * the row opens StickersActivity with the loyalty packed into a bundle under LOYALTY_TAG. The
 * prize button either opens a StickersDialog for that loyalty or, when the user has too few
 * points, shows a toast with how many are missing. Listeners and the dialog are rebuilt on every
 * bind, so a reused view always points at its current item.
 */
package lt.cyvania.narvesen.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.images.MyImageLoader;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.StickersDialog;
import lt.cyvania.narvesen.ui.activities.StickersActivity;

public class StickerLoyaltiesAdapter extends ArrayAdapter<StickersLoyalty> {
    private boolean isLoggedIn;
    MyImageLoader imageLoader;
    private Activity context;

    public StickerLoyaltiesAdapter(Activity context, ArrayList<StickersLoyalty> items, boolean isLoggedIn) {
        super(context, 0, items);
        this.context=context;
        this.isLoggedIn=isLoggedIn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final StickersLoyalty item = getItem(position);

            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.stickers_item, null);
            } else {
                view = convertView;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e(">>>>>",item.getLoyaltyName()+" ");
                    Intent intent =new Intent(context,StickersActivity.class);
                    // BundleHolder wraps the loyalty so it can go into the intent as a single
                    // bundle extra.
                    BundleHolder bundleHolder=new BundleHolder();
                    bundleHolder.setStickerLoyalty(item);
                    intent.putExtra(StickersLoyalty.LOYALTY_TAG,bundleHolder.getBundle());
                    context.startActivity(intent);

                }
            });
            TextView title = (TextView) view.findViewById(R.id.stickers_title);
            TextView stickersCount = (TextView) view.findViewById(R.id.stickers_count_number);
            ImageView image = (ImageView) view.findViewById(R.id.imageView_stickers_image);

            Button getPrizeButton=(Button)view.findViewById(R.id.withdraw_sticker_prize_button);
            // A dialog is built on every bind, whether or not the button is ever pressed.
            final StickersDialog stickersDialog=new StickersDialog(context,item);

            getPrizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Points equal to the smallest prize are enough; for example, 5 points against
                    // a minimum of 5 opens the dialog.
                    if(item.getUserPoints()>=item.getMinPrizeValue()){
                        stickersDialog.show();
                    }else{
                        // The word form is chosen from the missing count's last character: a count
                        // ending in '1' other than "11" (1, 21, 111) gets one form, and every
                        // other count (2, 11, 15) gets the other. For example, a minimum of 10
                        // with 7 points gives "3" and the second form.
                        String str=""+(item.getMinPrizeValue()-item.getUserPoints());
                        if(str.charAt(str.length()-1)=='1'&&!str.equals("11")){
                            str+=" lipduko";
                        }else{
                            str+=" lipdukų";
                        }
                        Toast.makeText(context,"Iki prizo trūksta "+str,Toast.LENGTH_LONG).show();
                    }

                }
            });

            imageLoader = new MyImageLoader(context.getApplicationContext());

            Log.v("TAG","url "+item.getImageUrl()+"?w="+ImgSizeHelper.getQrWidth(context));
            // The width is appended as a w query parameter; for example, a width of 480 yields the
            // image URL followed by "?w=480".
            String url=item.getImageUrl()+"?w="+ImgSizeHelper.getQrWidth(context);
            imageLoader.get(url, image, R.drawable.img_placeholder);


            title.setText(item.getLoyaltyName());

            // Shows points against the maximum, for example "3/10".
            stickersCount.setText(item.getUserPoints()+"/"+item.getMaxPoints());
            Log.e("maxprizevalue",item.getMaxPrizeValue()+" d");
            return view;
        } catch (Exception ex) {
            Log.e("StickerLoyaltiesAdapter", "error", ex);
            return null;
        }
    }
}
