/*
 * Lets the user pick a top-up amount for a prepaid card and passes it on to
 * MobilepayStep2Activity. onCreate reads roomId and cardKind from the intent and copies one preset
 * array into current_pay. It then labels the visible pay buttons from that array and highlights
 * the "100" preset. Preset clicks and typed text both update the shared amount field and the
 * highlighted button, so the buttons and payAmount stay in step. The next button starts the second
 * step with roomId, cardKind and amount as int extras.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.util.Utility;

public class MobilepayActivity extends TelvivexBaseActivity implements OnClickListener  {
    
	/**
	 * Holds this activity so the anonymous listeners can call finish and startActivity on it; it
	 * is set first thing in onCreate.
	 */
	private MobilepayActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private TextView amountTextView,userAccount;
	private EditText payAmount;
	private Button nextBtn,pay1,pay2,pay3,pay4,pay5,pay6,pay7,pay8,pay9;
	/**
	 * amount starts at 100 to match the preset that onCreate highlights; selectedIndex is the
	 * highlighted preset position, or -1 when typed text matches no preset.
	 */
	private int roomId=0,cardKind=0,amount=100,selectedIndex=0;
	/**
	 * onCreate replaces current_pay with one of the kind arrays. Position i of it labels button
	 * pay(i+1), and both the click handler and the text handler read amounts from it by that
	 * position.
	 */
	private String[] current_pay = {"10","20","30","50","100","300","500"},
			yidong_money={"10","20","30","50","100","300","500"},
			liantong_money={"20","30","50","100","200","300","500"},
			dianxin_money={"50","100"},
			liantong_mobile={"5","10","15","20","30","50"},
			liantong_mobile_ids={"4317","4426","4427","4428","4429","4430"};

	
	/**
	 * All nine preset buttons share this listener. It clears every highlight, highlights the
	 * clicked button and parses the amount from the same position of current_pay. For example,
	 * with cardKind 0, tapping pay5 gives current_pay[4] = "100", so amount becomes 100.
	 */
	private OnClickListener listener = new OnClickListener(){
        public void onClick(View view) {
        	pay1.setSelected(false);
        	pay2.setSelected(false);
        	pay3.setSelected(false);
        	pay4.setSelected(false);
        	pay5.setSelected(false);
        	pay6.setSelected(false);
        	pay7.setSelected(false);
        	pay8.setSelected(false);
        	pay9.setSelected(false);
        	view.setSelected(true);
        	switch(view.getId()){
        	case R.id.pay_money_1:
        		amount = Integer.parseInt(current_pay[0]);
        		break;
        	case R.id.pay_money_2:
        		amount = Integer.parseInt(current_pay[1]);
        		break;
        	case R.id.pay_money_3:
        		amount = Integer.parseInt(current_pay[2]);
        		break;
        	case R.id.pay_money_4:
        		amount = Integer.parseInt(current_pay[3]);
        		break;
        	case R.id.pay_money_5:
        		amount = Integer.parseInt(current_pay[4]);
        		break;
        	case R.id.pay_money_6:
        		amount = Integer.parseInt(current_pay[5]);
        		break;
        	case R.id.pay_money_7:
        		amount = Integer.parseInt(current_pay[6]);
        		break;
        	case R.id.pay_money_8:
        		amount = Integer.parseInt(current_pay[7]);
        		break;
        	case R.id.pay_money_9:
        		amount = Integer.parseInt(current_pay[8]);
        		break;
        	default:
        		amount = Integer.parseInt(current_pay[0]);
        	}
        	// Writing the amount into the field fires the text watcher, which finds the same
        	// preset and reselects its button.
        	payAmount.setText(String.valueOf(amount));
        }
	  };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_mobile);
        // Without extras both fields stay 0, so the screen falls back to the kind 0 presets and
        // title.
        if(this.getIntent() != null && this.getIntent().getExtras() != null) {
        	roomId = this.getIntent().getExtras().getInt("roomId");
        	cardKind = this.getIntent().getExtras().getInt("cardKind");
        }
        // Kinds 0 and 3 have their own arrays; every other kind value uses liantong_money.
        if (cardKind == 0) {
        	current_pay = yidong_money;
        } else if (cardKind==3) {
        	current_pay = dianxin_money;
        } else {
        	current_pay = liantong_money;
        }
        navBar = (LinearLayout)findViewById(R.id.nav_bar);
        leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
        TextView titleView = (TextView)navBar.findViewById(R.id.home_tag_title);
        if (cardKind == 0) {
        	titleView.setText("移动充值卡充值");
        } else if (cardKind==3) {
        	titleView.setText("电信充值卡充值");
        } else {
        	titleView.setText("联通充值卡充值");
        }


        nextBtn=(Button)this.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener((OnClickListener) this);       
        userAccount=(TextView)this.findViewById(R.id.user_account);
        userAccount.setText(Utility.user.getNickname());
        amountTextView=(TextView)this.findViewById(R.id.current_amount);
        amountTextView.setText(Utility.amount+"点券");
        payAmount = (EditText)this.findViewById(R.id.pay_amount);   
        // The initial text is set before the watcher is attached. As a result, the watcher's
        // selectBtnIndex, which touches pay1 to pay9, does not run while those fields are still
        // unassigned.
        payAmount.setText(String.valueOf(amount));  
        // Text equal to a preset highlights that button and makes it the amount onClick sends;
        // anything else clears all highlights, and other numeric text becomes the amount.
        payAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count){
				String text = s.toString().trim();
				Boolean match = false;
				for (int i=0;i<current_pay.length;i++) {
					if (text.equals(current_pay[i])) {
						match = true;
						amount = Integer.parseInt(current_pay[i]);
						selectBtnIndex(i);break;
					}
				}
				if (!match) {
					try {
						// Text that does not parse, such as an empty field, leaves amount at its
						// previous value.
						amount = Integer.parseInt(text);
					} catch (NumberFormatException e) {
					}
					selectBtnIndex(-1);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	
			}
			@Override
			public void afterTextChanged(Editable s) {
	
			}
        });   
        pay1=(Button)this.findViewById(R.id.pay_money_1);
        pay2=(Button)this.findViewById(R.id.pay_money_2);
        pay3=(Button)this.findViewById(R.id.pay_money_3);
        pay4=(Button)this.findViewById(R.id.pay_money_4);
        pay5=(Button)this.findViewById(R.id.pay_money_5);
        pay6=(Button)this.findViewById(R.id.pay_money_6);
        pay7=(Button)this.findViewById(R.id.pay_money_7);
        pay8=(Button)this.findViewById(R.id.pay_money_8);
        pay9=(Button)this.findViewById(R.id.pay_money_9);
        // Seven presets hide the last two buttons and six hide the last three. Any other length,
        // here the two-item dianxin_money, keeps only pay1 and pay2, with pay3 INVISIBLE so it
        // still takes its space and the rest GONE.
        if (current_pay.length==yidong_money.length) {
        	pay8.setVisibility(View.INVISIBLE);
            pay9.setVisibility(View.INVISIBLE);
        } else if(current_pay.length==liantong_mobile.length) {
        	pay7.setVisibility(View.INVISIBLE);
            pay8.setVisibility(View.INVISIBLE);
            pay9.setVisibility(View.INVISIBLE);
        } else {
        	pay3.setVisibility(View.INVISIBLE);
        	pay4.setVisibility(View.GONE);
            pay5.setVisibility(View.GONE);
            pay6.setVisibility(View.GONE);
            pay7.setVisibility(View.GONE);
            pay9.setVisibility(View.GONE);
            pay8.setVisibility(View.GONE);
        }
        // Labels each used button and highlights the one reading "100". With dianxin_money that is
        // index 1, so pay2 starts selected.
        for(int i=0;i<current_pay.length;i++) {
        	getButtonByIndex(i).setText(current_pay[i]);
        	if (current_pay[i].equals("100")) {
        		getButtonByIndex(i).setSelected(true);
        		selectedIndex = i;
        	}
        }
        pay1.setOnClickListener(listener);
        pay2.setOnClickListener(listener);
        pay3.setOnClickListener(listener);
        pay4.setOnClickListener(listener);
        pay5.setOnClickListener(listener);
        pay6.setOnClickListener(listener);
        pay7.setOnClickListener(listener);
        pay8.setOnClickListener(listener);
        pay9.setOnClickListener(listener);
    }
    
    /**
     * Maps positions 0 to 6 onto pay1 to pay7; any other index returns pay1.
     */
    private Button getButtonByIndex(int index) {
    	Button btn = pay1;
    	switch(index) {
    	case 0:
    		btn = pay1;
    		break;
    	case 1:
    		btn = pay2;
    		break;
    	case 2:
    		btn = pay3;
    		break;
    	case 3:
    		btn = pay4;
    		break;
    	case 4:
    		btn = pay5;
    		break;
    	case 5:
    		btn = pay6;
    		break;
    	case 6:
    		btn = pay7;
    		break;
    	default:
    		btn = pay1;
    	}
    	return btn;
    }
    
    /**
     * Clears all nine highlights, then lights the button at index 0 to 8. Any other index, such as
     * the -1 passed for unmatched text, leaves no button lit.
     */
    private void selectBtnIndex(int index) {
    	selectedIndex = index;
    	pay1.setSelected(false);
    	pay2.setSelected(false);
    	pay3.setSelected(false);
    	pay4.setSelected(false);
    	pay5.setSelected(false);
    	pay6.setSelected(false);
    	pay7.setSelected(false);
    	pay8.setSelected(false);
    	pay9.setSelected(false);
    	switch(index) {
    	case 0:
    		pay1.setSelected(true);
    		break;
    	case 1:
    		pay2.setSelected(true);
    		break;
    	case 2:
    		pay3.setSelected(true);
    		break;
    	case 3:
    		pay4.setSelected(true);
    		break;
    	case 4:
    		pay5.setSelected(true);
    		break;
    	case 5:
    		pay6.setSelected(true);
    		break;
    	case 6:
    		pay7.setSelected(true);
    		break;
    	case 7:
    		pay8.setSelected(true);
    		break;
    	case 8:
    		pay9.setSelected(true);
    		break;
    	}
    }

	/**
	 * nextBtn is the one view registered with this activity as its listener. The extras keys match
	 * the ones MobilepayStep2Activity reads with getInt.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
        intent.setClass(instance,MobilepayStep2Activity.class);
        intent.putExtra("roomId", this.roomId);
        intent.putExtra("cardKind", this.cardKind);
        intent.putExtra("amount", this.amount);
        instance.startActivity(intent);
	}
    
}
