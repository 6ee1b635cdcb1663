/*
 * Shows the chest popup. It sizes its panel from the screen width and mirrors the chest counts
 * kept by the hosting RoomBaseActivity. Taps on the chest or its start image go to that activity's
 * doOpenBox, and a tap on the transparent button asks the activity to hide the panel. When a
 * result arrives, showPriceMess writes the new counts to both the views and the activity, posts a
 * code-1000 message to the activity's handler, adds the prize to Utility.amount and flashes the
 * opened chest, which the fade listener closes again. onCreateView must run before reFresh,
 * stopAni or showPriceMess, because it assigns every view and animator they use.
 */
package com.telvivex.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.sockets.BaoxiangInfoObj;
import com.telvivex.sdk.util.Utility;
import com.nineoldandroids.animation.ObjectAnimator;

public class RoomBoxFragment extends Fragment {

    /**
     * Hosting activity, cast in onCreateView; it holds the counts and the handler this panel reads
     * and writes.
     */
    private RoomBaseActivity instance;
    private RelativeLayout mLayout;
    private RelativeLayout boxLayout;
    private ImageView boxImg;
    private ImageView boxImgOpen;
    private ImageView boxBg;
    private ImageView boxBeginImg;
    private TextView totalBoxCnt;
    private TextView usrBoxCnt;
    private TextView giftTextView;
    private ImageView eggGiftView;
    /**
     * One fade set, started on both the prize image and its text so they appear and vanish
     * together.
     */
    private AnimationSet animation;
    /**
     * Spins the image behind the chest; it is started by reFresh(true) and ended by stopAni.
     */
    private ObjectAnimator boxAni;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLayout is null if onCreateView never ran; the resulting NullPointerException is
        // swallowed inside unbindDrawables, so destruction still completes.
        unbindDrawables(mLayout);
    }

    /**
     * Walks the view tree from the given view, clears each background's callback and detaches it;
     * its bitmap is not recycled, as the resource cache shares it with later views. Any exception,
     * including a background that is not a BitmapDrawable, ends the walk silently.
     */
    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
                BitmapDrawable bd = (BitmapDrawable) view.getBackground();
                view.setBackgroundResource(0);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
	    } catch (Exception e) {
	    } 
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        instance = (RoomBaseActivity) getActivity();
        mLayout = (RelativeLayout) inflater.inflate(R.layout.xiu_pop_room_box, container, false);

        boxLayout = (RelativeLayout) mLayout.findViewById(R.id.box_layout);
        // All sizes scale from the screen width with integer division: at 640 px wide the panel is
        // 640*52/64 = 520 px tall and _margin is 520*15/52 = 150; at 720 px they are 585 and 168
        // (168.75 truncated).
        int _height = Utility.screenWidth * 52 / 64;
        int _margin = _height * 15 / 52;
        boxLayout.getLayoutParams().height = _height;
        boxLayout.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_room_box_bg,instance));

        boxImg = (ImageView) mLayout.findViewById(R.id.box_img);
        boxImg.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_room_box_normal,instance));

        boxImgOpen = (ImageView) mLayout.findViewById(R.id.box_img_p);
        boxImgOpen.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_room_box_open,instance));

        boxBg = (ImageView) mLayout.findViewById(R.id.box_img_bg);
        // One full turn every 5000 ms, repeated 10000 times, so in practice it spins until stopAni
        // ends it.
        boxAni = ObjectAnimator.ofFloat(boxBg,
                "rotation", 0f, 360f);
        boxAni.setDuration(5000);
        boxAni.setRepeatCount(10000);

        totalBoxCnt = (TextView) mLayout.findViewById(R.id.more_box_total);
        usrBoxCnt = (TextView) mLayout.findViewById(R.id.more_box_text_r1);
        // Counts are read from the activity, whose values showPriceMess keeps updated, so a
        // recreated panel shows the latest numbers.
        totalBoxCnt.setText(String.valueOf(instance.getBoxTotalCnt()));
        usrBoxCnt.setText(String.valueOf(instance.getBoxUserCnt()));

        eggGiftView = (ImageView) mLayout.findViewById(R.id.egg_gift_lay);
        RelativeLayout.LayoutParams eggGiftViewP = (RelativeLayout.LayoutParams) eggGiftView.getLayoutParams();
        // The prize image is 3/4 of the screen width at a 480:270 ratio (480x270 at 640 px) and is
        // raised by _margin from the bottom.
        eggGiftViewP.width = Utility.screenWidth * 480 / 640;
        eggGiftViewP.height = Utility.screenWidth * 270 / 640;
        eggGiftViewP.setMargins(0, 0, 0, _margin);
        eggGiftView.setLayoutParams(eggGiftViewP);

        giftTextView = (TextView) mLayout.findViewById(R.id.egg_gift_text);
        RelativeLayout.LayoutParams giftTextViewP = (RelativeLayout.LayoutParams) giftTextView.getLayoutParams();
        // At 640 px wide this is 520*23/52 = 230 px, against 150 px for the prize image.
        int _marginText = _height * 23 / 52;
        giftTextViewP.setMargins(0, 0, 0, _marginText);
        giftTextView.setLayoutParams(giftTextViewP);
        boxBeginImg = (ImageView) mLayout.findViewById(R.id.box_img_kai);
        // The start image and the closed chest both hand the opening to the activity's doOpenBox.
        boxBeginImg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                instance.doOpenBox();
            }
        });

        boxImg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                instance.doOpenBox();
            }
        });

        Animation fadeIn = new AlphaAnimation(0.0f , 1.0f) ;
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);

        Animation fadeOut = new AlphaAnimation(1.0f , 0.0f) ;
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(2000);
        fadeOut.setDuration(1000);

        // Passing false lets each fade keep its own AccelerateInterpolator. A cycle fades in over
        // 0–1 s, holds, then fades out from 2 s to 3 s; one repeat is requested.
        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Undoes what showPriceMess did: it hides the prize and swaps the open chest back
                // to the closed one.
                eggGiftView.setVisibility(View.GONE);
                giftTextView.setVisibility(View.GONE);
                boxImgOpen.setVisibility(View.GONE);
                boxImg.setVisibility(View.VISIBLE);
            }
        });

        Button spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
        spaceBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                instance.hideBoxFragment();
            }
        });

        return mLayout;
    }

    public void stopAni(){
        boxAni.end();
    }

    /**
     * withAni must be non-null, because unboxing a null Boolean throws. The spin starts only when
     * withAni is true, and nothing here stops it.
     */
    public void reFresh(Boolean withAni){
        totalBoxCnt.setText(String.valueOf(instance.getBoxTotalCnt()));
        usrBoxCnt.setText(String.valueOf(instance.getBoxUserCnt()));
        if(withAni) {
            boxAni.start();
        }
    }

    public void showPriceMess(BaoxiangInfoObj boxInfo){
        // Counts go to the views and back into the activity, so a later reFresh or a new
        // onCreateView shows the same numbers.
        totalBoxCnt.setText(String.valueOf(boxInfo.nLuckyChestDotMoney));
        usrBoxCnt.setText(String.valueOf(boxInfo.nUserLuckyChestCount));

        instance.setBoxTotalCnt(boxInfo.nLuckyChestDotMoney);
        instance.setBoxUserCnt(boxInfo.nUserLuckyChestCount);

        giftTextView.setText("开宝箱获得" + boxInfo.nDotMoney + "点券");

        // The message has no what code; its Bundle carries code 1000 and a text that includes
        // nDotMoney.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("code", 1000);
        b.putString("message","恭喜您开宝箱获得 " + boxInfo.nDotMoney + " 点券!");
        msg.setData(b);
        instance.getHandler().sendMessage(msg);

        // The prize is added to the shared balance locally, so 300 plus a prize of 50 gives 350;
        // the egg panel instead overwrites the balance with the server's value.
        Utility.amount += boxInfo.nDotMoney;
        // Shows the open chest before the flash; the animation's end listener reverses this when
        // it finishes.
        boxImg.setVisibility(View.GONE);
        boxImgOpen.setVisibility(View.VISIBLE);
        eggGiftView.startAnimation(animation);
        giftTextView.startAnimation(animation);
        eggGiftView.setVisibility(View.VISIBLE);
        giftTextView.setVisibility(View.VISIBLE);

    }
}
