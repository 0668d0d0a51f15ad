/*
 * Lets the user pick a sticker prize value and confirm it. The value can be changed with the plus
 * and minus buttons or by choosing a row in the prize list, which reaches the dialog as a Handler
 * message. Both paths share the selected index and the checked flags on the loyalty object's Prize
 * items, and setCorrectListItem keeps these in step with the number shown. On OK, the shown number
 * is checked against the minimum prize value and the user's points before StickersActivity is
 * started with the loyalty bundle and that value.
 */
package lt.cyvania.narvesen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.adapters.PrizesAdapter;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.model.Prize;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.activities.StickersActivity;

public class StickersDialog extends Dialog implements View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private Button plus;
	private Button minus;
	private TextView stickersNumber;
	private ListView prizesListView;
	private PrizesAdapter prizesAdapter;
	/**
	 * Index into stickersLoyalty.getPrizes() of the selected prize; plus and minus step it, and
	 * setCorrectListItem resets it to the index whose value matches.
	 */
	private int currentlyActivePrize = 0; 
	private StickersLoyalty stickersLoyalty;
	private Activity context;
	
	/**
	 * Handler given to PrizesAdapter; each message's what is used as a prize value. Plus is hidden
	 * only at the maximum and minus only at the minimum. Example: with min 5 and max 20, what 5
	 * shows plus and hides minus; what 20 hides plus and shows minus.
	 */
	private final Handler clickListenerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			stickersNumber.setText(msg.what+"");
			setCorrectListItem(msg.what);
			
			if(msg.what < stickersLoyalty.getMaxPrizeValue()){
				plus.setVisibility(View.VISIBLE);
				if(msg.what > stickersLoyalty.getMinPrizeValue()){
					minus.setVisibility(View.VISIBLE);
				}else if(msg.what == stickersLoyalty.getMinPrizeValue()){
					minus.setVisibility(View.GONE);
				}
			}else if(msg.what == stickersLoyalty.getMaxPrizeValue()){
				plus.setVisibility(View.GONE);
			}
			
			if(msg.what > stickersLoyalty.getMinPrizeValue()){
				minus.setVisibility(View.VISIBLE);
				if(msg.what < stickersLoyalty.getMaxPrizeValue()){
					plus.setVisibility(View.VISIBLE);
				}else if(msg.what == stickersLoyalty.getMaxPrizeValue()){
					plus.setVisibility(View.GONE);
				}
			}else if(msg.what == stickersLoyalty.getMinPrizeValue()){
				minus.setVisibility(View.GONE);
			}
			
			
				
		}
		
	};

	/**
	 * The Activity is kept because it is used to start StickersActivity and show toasts;
	 * setCorrectListItem changes the checked flags of stickersLoyalty's prizes in place.
	 */
	public StickersDialog(Activity context, StickersLoyalty stickersLoyalty) {
		super(context);
		this.context = context;
		this.stickersLoyalty = stickersLoyalty;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.stickers_dialog);

		prizesListView = (ListView) findViewById(R.id.prizes_custom_dialog_listview);
		// The adapter must exist before the first setCorrectListItem call, because that method
		// calls notifyDataSetChanged on it.
		prizesAdapter = new PrizesAdapter(context,stickersLoyalty.getPrizes(),clickListenerHandler);
		prizesListView.setAdapter(prizesAdapter);

		okButton = (Button) findViewById(R.id.custom_dialog_right_button);
		cancelButton = (Button) findViewById(R.id.custom_dialog_left_button);
		plus = (Button) findViewById(R.id.plus_custom_dialog);
		minus = (Button) findViewById(R.id.minus_custom_dialog);
		stickersNumber = (TextView) findViewById(R.id.stickers_count_custom_dialog);

		okButton.setOnClickListener(this);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		stickersNumber.setOnClickListener(this);
		
		// The dialog opens on the minimum prize value, and setCorrectListItem moves
		// currentlyActivePrize to that prize's index.
		stickersNumber.setText(stickersLoyalty.getMinPrizeValue()+"");
		setCorrectListItem(stickersLoyalty.getMinPrizeValue());

	}
	
	@Override
	public void onClick(View v) {
		// The number shown is what OK validates and submits; it is always set from an int in this
		// class, so it parses.
		int value = Integer.valueOf(stickersNumber.getText().toString());
		Log.e("mano",":"+value);
		switch (v.getId()) {
		case R.id.minus_custom_dialog:
			// Steps down one prize and hides minus once index 0 is reached. Example: index 1
			// becomes 0, and 0 - 1 < 0 hides minus.
			if(currentlyActivePrize - 1 >= 0){
				plus.setVisibility(View.VISIBLE);
				currentlyActivePrize = currentlyActivePrize - 1;
				Prize prize = stickersLoyalty.getPrizes().get(currentlyActivePrize);
				if(null!= prize){
					value = prize.getPrizeValue();
					stickersNumber.setText(value+"");
					if(currentlyActivePrize - 1 < 0){
						minus.setVisibility(View.GONE);
					}
				}

				// If the prize at the new index is null, value keeps the number that was shown,
				// and the list is reselected by that number.
				setCorrectListItem(value);
			}

			break;
		case R.id.plus_custom_dialog:
			// Steps up one prize and hides plus on the last index. Example: with 3 prizes, index 1
			// becomes 2, and 2 + 1 >= 3 hides plus.
			if(currentlyActivePrize + 1 < stickersLoyalty.getPrizes().size()){
				minus.setVisibility(View.VISIBLE);
				currentlyActivePrize = currentlyActivePrize + 1;
				Prize prize = stickersLoyalty.getPrizes().get(currentlyActivePrize);
				if(null!= prize){
					value = prize.getPrizeValue();
					stickersNumber.setText(value+"");
					if(currentlyActivePrize + 1 >= stickersLoyalty.getPrizes().size()){
						plus.setVisibility(View.GONE);
					}
				}
				setCorrectListItem(value);
			}

			break;
		case R.id.custom_dialog_left_button:
			dismiss();
			break;
		case R.id.custom_dialog_right_button:
			// Accepted only when min <= value <= user points. Example: with min 5 and 12 points, 8
			// is accepted, 15 shows the first toast and 3 shows the second, which appends the
			// minimum.
			if(value >= stickersLoyalty.getMinPrizeValue() && value <= stickersLoyalty.getUserPoints()){
				Intent intent = new Intent(context,StickersActivity.class);
				BundleHolder bundleHolder = new BundleHolder();
				bundleHolder.setStickerLoyalty(stickersLoyalty);
				// CLEAR_TOP finishes any activities above an existing StickersActivity so that it
				// handles this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(StickersLoyalty.LOYALTY_TAG,bundleHolder.getBundle());
				intent.putExtra(StickersActivity.GET_QR_CODE, value);
				context.startActivity(intent);
				dismiss();
			}else if(value > stickersLoyalty.getUserPoints()){
				Toast.makeText(context, "Neturite tiek lipduk\u0173", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "Neu\u017etenka lipduk\u0173\nTuri b\u016bti bent "+stickersLoyalty.getMinPrizeValue(), Toast.LENGTH_LONG).show();
			}
			
			break;

		default:
			break;
		}

	}
	
	/**
	 * Checks the prize whose value equals value and unchecks the rest. If several prizes match,
	 * the last one becomes currentlyActivePrize; if none match, the index stays the same and every
	 * prize is unchecked.
	 */
	private void setCorrectListItem(int value){
		for(int i = 0; i < stickersLoyalty.getPrizes().size(); i++){
			if(value ==  stickersLoyalty.getPrizes().get(i).getPrizeValue()){
				currentlyActivePrize = i;
				stickersLoyalty.getPrizes().get(i).setChecked(true);
			}else{
				stickersLoyalty.getPrizes().get(i).setChecked(false);
			}
		}
		
		prizesAdapter.notifyDataSetChanged();
	}

}
