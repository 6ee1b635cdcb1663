/*
 * Runs the egg-smashing popup. Each of three hammer buttons first checks login, then a local
 * balance threshold of 5000, 2000 or 1000, and then calls clickHammerAction. That method plays the
 * hammer GIF, shows a progress image and sends the request on a GetDataTask. The background step
 * builds a JSON command for the chosen hammer and sends it through TcpUtil. On the UI thread,
 * onPostExecute clears the GIFs and the hammer selection. It then either reports the prize, stores
 * the server balance in Utility.amount and broadcasts a package change, or shows an error toast
 * and the egg again. The isHammerProcess flag is set at the start of a smash and cleared when the
 * response is handled; in between it blocks further hammer taps.
 */
package com.telvivex.sdk;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.TcpUtil;
import com.telvivex.sdk.util.Utility;

import java.util.Date;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RoomEggFragment extends Fragment {

    private RoomBaseActivity instance;
    private RelativeLayout mLayout;
    private RelativeLayout eggLayout;
    private ImageView eggView;
    private GifImageView eggGifView;
    private GifImageView hammerGifView;
    private ImageView eggGiftView;
    private ImageView eggProcessView;
    private ImageView eggTipsView;
    private ImageView againView;
    private TextView giftTextView;
    private TextView amountText;
    private ImageView goldBtn;
    private ImageView silverBtn;
    private ImageView woodBtn;
    private AnimationSet animation;
    /**
     * Last chosen hammer: 1 for gold, 2 for silver, 3 for wood. The value picks both the GIF and
     * the command code.
     */
    private int hammerKind = 0;
    /**
     * True from clickHammerAction until onPostExecute. While it is set, hammer taps are ignored
     * and the fade's end listener leaves the egg hidden.
     */
    private Boolean isHammerProcess = false;

    public void release() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are detached before release. A null mLayout, when onCreateView never ran, only
        // triggers the exception that unbindDrawables swallows.
        unbindDrawables(mLayout);
        release();
    }

    /**
     * Same teardown as in the box panel. Backgrounds are detached recursively (their bitmaps are
     * shared through the resource cache, so they are not recycled), and any exception stops the
     * walk silently.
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
        mLayout = (RelativeLayout) inflater.inflate(R.layout.xiu_pop_room_egg, container, false);
        eggLayout = (RelativeLayout) mLayout.findViewById(R.id.egg_layout);
        // Sizes scale from the screen width with integer division. At 640 px: panel height 520,
        // egg and prize margin 520*21/52 = 210, retry image 520*228/520 = 228, prize text 290,
        // tips 170, GIFs 150.
        int _height = Utility.screenWidth * 52 / 64;
        int _margin = _height * 21 / 52;
        eggLayout.getLayoutParams().height = _height;
        eggLayout.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_egg_bg, instance));

        eggView = (ImageView) mLayout.findViewById(R.id.egg_img);
        eggGifView = (GifImageView) mLayout.findViewById(R.id.egg_gif);
        hammerGifView = (GifImageView) mLayout.findViewById(R.id.egg_hammer_gif);
        eggGiftView = (ImageView) mLayout.findViewById(R.id.egg_gift_lay);
        RelativeLayout.LayoutParams eggGiftViewP = (RelativeLayout.LayoutParams) eggGiftView.getLayoutParams();
        eggGiftViewP.width = Utility.screenWidth * 480 / 640;
        eggGiftViewP.height = Utility.screenWidth * 270 / 640;
        eggGiftViewP.setMargins(0, 0, 0, _margin);
        eggGiftView.setLayoutParams(eggGiftViewP);
        againView = (ImageView) mLayout.findViewById(R.id.egg_gift_again);
        RelativeLayout.LayoutParams againViewP = (RelativeLayout.LayoutParams) againView.getLayoutParams();
        int _marginAgain = _height * 228 / 520;
        againViewP.setMargins(0, 0, 0, _marginAgain);
        againView.setLayoutParams(againViewP);

        // Lets the user dismiss a shown prize and see the whole egg again.
        againView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                eggView.setVisibility(View.VISIBLE);
                eggGiftView.setVisibility(View.GONE);
                giftTextView.setVisibility(View.GONE);
                againView.setVisibility(View.GONE);
            }
        });

        amountText = (TextView) mLayout.findViewById(R.id.egg_amount_text);
        // Shows the balance at creation; it changes again only after a successful smash, in
        // onPostExecute.
        amountText.setText("余额:" + Utility.amount);

        giftTextView = (TextView) mLayout.findViewById(R.id.egg_gift_text);
        RelativeLayout.LayoutParams giftTextViewP = (RelativeLayout.LayoutParams) giftTextView.getLayoutParams();
        int _marginText = _height * 29 / 52;
        giftTextViewP.setMargins(0, 0, 0, _marginText);
        giftTextView.setLayoutParams(giftTextViewP);

        eggProcessView = (ImageView) mLayout.findViewById(R.id.egg_process_lay);
        RelativeLayout.LayoutParams eggProcessViewP = (RelativeLayout.LayoutParams) eggProcessView.getLayoutParams();
        eggProcessViewP.width = Utility.screenWidth * 296 / 640;
        eggProcessViewP.height = Utility.screenWidth * 158 / 640;
        eggProcessView.setLayoutParams(eggProcessViewP);

        eggTipsView = (ImageView) mLayout.findViewById(R.id.egg_tips_lay);
        RelativeLayout.LayoutParams eggTipsViewP = (RelativeLayout.LayoutParams) eggTipsView.getLayoutParams();
        eggTipsViewP.width = Utility.screenWidth * 296 / 640;
        eggTipsViewP.height = Utility.screenWidth * 158 / 640;
        int _marginTips = _height * 17 / 52;
        eggTipsViewP.setMargins(0, 0, 0, _marginTips);
        eggTipsView.setLayoutParams(eggTipsViewP);



        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) eggView.getLayoutParams();
        // The egg image is 134x178 at 640 px wide and shares the 210 px bottom margin with the
        // prize image.
        lp1.width = Utility.screenWidth * 134 / 640;
        lp1.height = Utility.screenWidth * 178 / 640;
        lp1.setMargins(0, 0, 0, _margin);
        eggView.setLayoutParams(lp1);

        // Both GIF views get the same LayoutParams object, so they share size and the 150 px
        // margin; editing it for one changes the other.
        RelativeLayout.LayoutParams lpGif = (RelativeLayout.LayoutParams) eggGifView.getLayoutParams();
        int _marginGif = _height * 15 / 52;
        lpGif.setMargins(0, 0, 0, _marginGif);
        eggGifView.setLayoutParams(lpGif);
        hammerGifView.setLayoutParams(lpGif);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) eggGiftView.getLayoutParams();
        lp2.setMargins(0, 0, 0, _margin);
        eggGiftView.setLayoutParams(lp2);

        goldBtn = (ImageView) mLayout.findViewById(R.id.gold_lay);
        silverBtn = (ImageView) mLayout.findViewById(R.id.silver_lay);
        woodBtn = (ImageView) mLayout.findViewById(R.id.wood_lay);

        // Gold needs at least 5000 in the local balance: 4999 opens the pay screen, while 5000
        // starts the smash. The server's reply then sets the actual balance.
        goldBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(!isHammerProcess){
                    // A user who is not logged in goes to login before any balance check.
                    if(!Utility.IS_LOGIN){
                        instance.gotoLoginActivity();
                    }
                    else{
                        if(Utility.amount<5000){
                            instance.gotoPayActivity();
                        }
                        else{
                            hammerKind = 1;
                            v.setSelected(true);
                            clickHammerAction(hammerKind);
                        }
                    }
                }
            }
        });

        // Same flow as gold, with a 2000 threshold and kind 2.
        silverBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(!isHammerProcess){
                    if(!Utility.IS_LOGIN){
                        instance.gotoLoginActivity();
                    }
                    else{
                        if(Utility.amount<2000){
                            instance.gotoPayActivity();
                        }
                        else{
                            hammerKind = 2;
                            v.setSelected(true);
                            clickHammerAction(hammerKind);
                        }
                    }
                }
            }
        });

        // Same flow, with a 1000 threshold and kind 3.
        woodBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(!isHammerProcess){
                    if(!Utility.IS_LOGIN){
                        instance.gotoLoginActivity();
                    }
                    else{
                        if(Utility.amount<1000){
                            instance.gotoPayActivity();
                        }
                        else{
                            hammerKind = 3;
                            v.setSelected(true);
                            clickHammerAction(hammerKind);
                        }
                    }
                }
            }
        });

        Button spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
        spaceBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                instance.hideEggFragment();
            }
        });

        // Same 3 s pattern as the chest panel: fade in over 1 s, hold, fade out from 2 s to 3 s,
        // with each fade keeping its own interpolator.
        Animation fadeIn = new AlphaAnimation(0.0f , 1.0f) ;
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);

        Animation fadeOut = new AlphaAnimation(1.0f , 0.0f) ;
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(2000);
        fadeOut.setDuration(1000);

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
                eggGiftView.setVisibility(View.GONE);
                giftTextView.setVisibility(View.GONE);
                // If a new smash began while the prize was fading, the egg stays hidden behind the
                // running GIFs.
                if(!isHammerProcess){
                    eggView.setVisibility(View.VISIBLE);
                }
            }
        });
        return mLayout;
    }

    /**
     * Called by both the 1400 ms timer and onPostExecute, and repeating it is harmless. reset
     * rewinds each GifDrawable so the next play starts from its first frame. If a drawable is null
     * or not a GifDrawable, the exception silently skips any remaining reset.
     */
    private void hideGifView(){
        eggGifView.setVisibility(View.GONE);
        hammerGifView.setVisibility(View.GONE);
        try {
            ((GifDrawable) eggGifView.getDrawable()).reset();
            ((GifDrawable) hammerGifView.getDrawable()).reset();
        }
        catch (Exception e){

        }
    }

    /**
     * Clears the selected state that the hammer tap set.
     */
    private void refreshHammer(){
        goldBtn.setSelected(false);
        silverBtn.setSelected(false);
        woodBtn.setSelected(false);
    }

    private void clickHammerAction(int _hammerKind){
        // Clears any earlier prize, retry and tips views and marks the smash in progress before
        // anything asynchronous starts, so a second tap is ignored.
        eggView.setVisibility(View.VISIBLE);
        eggGiftView.setVisibility(View.GONE);
        giftTextView.setVisibility(View.GONE);
        againView.setVisibility(View.GONE);
        eggTipsView.setVisibility(View.GONE);
        isHammerProcess = true;
        eggProcessView.setVisibility(View.VISIBLE);
        // Kinds outside 1–3 leave hammerId at 0; the buttons pass only 1, 2 or 3.
        int hammerId = 0;
        if(_hammerKind == 1){
            hammerId = R.drawable.xiu_egg_gold_gif_animation;
        }
        else if(_hammerKind == 2){
            hammerId = R.drawable.xiu_egg_sliver_gif_animation;
        }
        else if(_hammerKind == 3){
            hammerId = R.drawable.xiu_egg_wood_gif_animation;
        }
        // The task is started before the GIF is set up. Its result is delivered on the UI thread
        // only after this method returns, so the views below are always configured first.
        new GetDataTask().execute(String.valueOf(_hammerKind));
        hammerGifView.setImageResource(hammerId);
        // The GIFs are hidden after 1400 ms or when the response arrives, whichever comes first.
        hammerGifView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGifView();
            }
        }, 1400);
        // The static egg is swapped for the two GIFs; the failure paths in onPostExecute show it
        // again.
        eggView.setVisibility(View.GONE);
        hammerGifView.setVisibility(View.VISIBLE);
        eggGifView.setVisibility(View.VISIBLE);
    }

    private class GetDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so any failure below returns an empty string; onPostExecute cannot
            // parse it and reports an error.
            String result = "";
            try {
                JSONObject json = new JSONObject();
                // Kind to command: "1" gives 1003, "2" gives 1002, "3" gives 1001; any other
                // string sends no cmd.
                if(params[0].equals("1")){
                    json.put("cmd", 1003);
                }
                else if(params[0].equals("2")){
                    json.put("cmd", 1002);
                }
                else if(params[0].equals("3")){
                    json.put("cmd", 1001);
                }

                // A null Utility.user or any send error lands in the catch and leaves result
                // empty.
                json.put("sign", Utility.user.getSign());
                json.put("pid", ParterEnum.getCurrentParter().getKind());

                // Current time in milliseconds, so each request carries a different num.
                json.put("num", new Date().getTime());

                result = TcpUtil.getResultFromTcpServer(json);
            }
            catch (Exception e){

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result){
            // UI cleanup runs first, so the panel is reset whatever the response holds.
            hideGifView();
            refreshHammer();
            isHammerProcess = false;
            eggProcessView.setVisibility(View.GONE);
            Log.e("onPostExecute result", result);
            try {
                JSONObject json = new JSONObject(result);
                // Only success equal to 1 counts; a missing key or any other value goes to the
                // toast branch.
                if(json.has("success")&&json.getInt("success")==1){
                    String messStr;
                    // A positive getamount means an amount prize; otherwise stageid names a gift.
                    // With getamount 0, stageid 7 and stagenum 2, and entry 7 present in
                    // packageBoMap, the text shows 2 with that entry's unit and name.
                    if(json.getInt("getamount")>0){
                        giftTextView.setText("您砸中" + json.getInt("getamount") + "点券");
                        messStr = "恭喜您砸中 " + json.getInt("getamount") + " 点券!";
                    }
                    else{
                        int giftId = json.getInt("stageid");
                        // A non-positive id, or one missing from packageBoMap, still counts as
                        // success and shows the unknown-gift text.
                        if(giftId<=0||Utility.packageBoMap.get(giftId)==null){
                            giftTextView.setText("您砸中一个未知礼物");
                            messStr = "恭喜您砸中一个未知礼物,已放入您的包裹!";
                        }
                        else{
                            PackageBo gift = Utility.packageBoMap.get(giftId);
                            int giftNum = json.getInt("stagenum");
                            giftTextView.setText("您砸中" + giftNum + gift.getPackageUnit() + gift.getPackageName());
                            messStr = "恭喜您砸中 " + giftNum + gift.getPackageUnit() + gift.getPackageName() + ",已放入您的包裹!";
                        }
                    }
                    // Posted to the activity's handler with code 1000, as the chest result is.
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("code", 1000);
                    b.putString("message", messStr);
                    msg.setData(b);
                    instance.getHandler().sendMessage(msg);
                    // The balance is replaced by the server's upoint rather than adjusted locally.
                    // If the key is missing, the throw comes after the message above has already
                    // been posted.
                    Utility.amount  = json.getInt("upoint");
                    amountText.setText("余额:" + Utility.amount);
                    // Its own try keeps a broadcast failure from skipping the menu flag and the
                    // prize flash.
                    try {
                        Intent intent = new Intent("com.telvivex.user.PACKAGECHANGE");
                        instance.sendBroadcast(intent);
                    }
                    catch (Exception e){
                        Log.e("com.telvivex.eggBroken","error");
                    }
                    Utility.IS_NEED_REFRESH_MENU = true;
                }
                else{
                    // Failure paths return before the prize flash and show the egg that
                    // clickHammerAction hid.
                    Utility.showToast(instance, "出现异常!");
                    eggView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            catch (Exception e){
                // Parse errors, including an empty result, end the same way.
                Utility.showToast(instance, "出现异常!");
                eggView.setVisibility(View.VISIBLE);
                return;
            }
            // The prize flash plays only after a successful response.
            eggGiftView.setImageResource(R.drawable.xiu_room_egg_gift);
            // One animation object drives both views; its end listener hides both and restores the
            // egg unless a new smash is running.
            eggGiftView.startAnimation(animation);
            giftTextView.startAnimation(animation);
            eggGiftView.setVisibility(View.VISIBLE);
            giftTextView.setVisibility(View.VISIBLE);
        }
    }
}
